package app.map.search;

import android.view.View;

import d4.Y_2;

/** Passes the item's data to one of the owner's callbacks, chosen by kind. */
public final class ItemClickListener implements View.OnClickListener {

  public final LocationListener2 item;

  public final MapReadyListener owner;

  public ItemClickListener(MapReadyListener owner, LocationListener2 item, int i) {
    this.kind = i;
    this.owner = owner;
    this.item = item;
  }

  public final int kind;

  /**
   * Each kind casts the item to a different type: kind 0 a CameraListener, and the others a
   * PermissionResultListener. A mismatched item throws a ClassCastException. The callbacks are not
   * null-checked.
   */
  @Override
  public final void onClick(View view) {
    switch (kind) {
      case 0:
        (((Y_2) owner.onEntryClick)).invoke(((ResultItem) item).getValue());
        break;
      case 1:
        (((Y_2) owner.onItemClick)).invoke(((HistoryItem) item).getQuery());
        break;
      default:
        (((LogConfig) owner.onIndexClick)).invoke(((HistoryItem) item).getQuery());
        break;
    }
  }
}
