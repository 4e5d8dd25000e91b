/*
 * Forwards a clicked search row's text to an adapter function. Kind 0 passes a result item's value
 * to the function from getItems, kind 1 passes a history item's query to the function from
 * getRows, and any other kind passes that query to the callback handler.
 */
package app.map.search;

import android.view.View;

import kotlin.jvm.functions.Function1;

/** Passes the item's data to one of the owner's callbacks, chosen by kind. */
public final class ItemClickListener implements View.OnClickListener {

  public final LocationListener2 item;

  public final SearchAdapter owner;

  public ItemClickListener(SearchAdapter owner, LocationListener2 item, int i) {
    this.kind = i;
    this.owner = owner;
    this.item = item;
  }

  public final int kind;

  @Override
  public final void onClick(View view) {
    // Each branch casts the item to the subtype its kind expects, so whoever creates the listener
    // must pair each kind with the matching item type.
    switch (kind) {
      case 0:
        (((Function1<Object, Object>) owner.getItems())).invoke(((ResultItem) item).getValue());
        break;
      case 1:
        (((Function1<Object, Object>) owner.getRows())).invoke(((HistoryItem) item).getQuery());
        break;
      default:
        (((SearchInputHandler) owner.getCallback())).invoke(((HistoryItem) item).getQuery());
        break;
    }
  }
}
