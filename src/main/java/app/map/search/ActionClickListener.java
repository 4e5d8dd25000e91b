/*
 * Click listener that hands a trail to a function read from the search adapter at click time: kind
 * 0 uses the function returned by getRows, any other kind the one from getData, and a null
 * function makes the click do nothing.
 */
package app.map.search;

import android.view.View;

import app.model.Trail;

/** Passes the item to one of the owner's callbacks, chosen by kind. */
public final class ActionClickListener implements View.OnClickListener {

  public final Trail item;

  public final SearchAdapter owner;

  public ActionClickListener(SearchAdapter owner, Trail activity, int i) {
    this.kind = i;
    this.owner = owner;
    this.item = activity;
  }

  public final int kind;

  @Override
  public final void onClick(View view) {
    switch (kind) {
      case 0:
        // The getter's result is cast unchecked to a one-argument function, so whatever the
        // adapter stores there must accept the trail.
        kotlin.jvm.functions.Function1<Object, Object> callback = (kotlin.jvm.functions.Function1<Object, Object>) owner.getRows();
        if (callback != null) callback.invoke(item);
        break;
      default:
        kotlin.jvm.functions.Function1<Object, Object> ttsListener = (kotlin.jvm.functions.Function1<Object, Object>) owner.getData();
        if (ttsListener != null) ttsListener.invoke(item);
        break;
    }
  }
}
