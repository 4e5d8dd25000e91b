package app.map.search;

import android.view.View;

import app.model.Trail;

/** Passes the item to one of the owner's callbacks, chosen by kind. */
public final class ActionClickListener implements View.OnClickListener {

  public final Trail item;

  public final MapReadyListener owner;

  public ActionClickListener(MapReadyListener owner, Trail activity, int i) {
    this.kind = i;
    this.owner = owner;
    this.item = activity;
  }

  public final int kind;

  /**
   * Kind 0 goes to the click callback; any other kind goes to the action callback. A null callback
   * makes the click a no-op.
   */
  @Override
  public final void onClick(View view) {
    switch (kind) {
      case 0:
        R3.l_2 callback = (R3.l_2) owner.onItemClick;
        if (callback != null) callback.invoke(item);
        break;
      default:
        TtsInitListener ttsListener = (TtsInitListener) owner.onItemAction;
        if (ttsListener != null) ttsListener.invoke(item);
        break;
    }
  }
}
