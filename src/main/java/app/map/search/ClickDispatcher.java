/*
 * Routes a click carrying a stored position to a target picked by kind. Kinds 0 and 1 call the
 * trail adapter's listener, kind 2 calls the search adapter's callback, and any other kind sets a
 * rating on a rating view. Each branch casts the target, so its type must match the kind.
 */
package app.map.search;

import android.view.View;

import com.velvefen.ui.widget.RatingView;


public final class ClickDispatcher implements View.OnClickListener {
  public final Object target;
  public final int position;

  /** Relays a click to the wired callback with the given position, or rates position + 1. */
  public ClickDispatcher(int position, int kind, Object owner) {
    this.kind = kind;
    this.target = owner;
    this.position = position;
  }

  public final int kind;

  @Override
  public final void onClick(View view) {
    Object obj = target;
    int i = position;
    switch (kind) {
      case 0:
        IndexCallback listener = ((TrailAdapter) obj).getListener();
        // A null listener makes the click do nothing instead of failing.
        if (listener != null) {
          listener.onSelect(i);
        }
        break;
      case 1:
        IndexCallback handler = ((TrailAdapter) obj).getListener();
        if (handler != null) {
          handler.onSelect(i);
        }
        break;
      case 2:
        IndexCallback indexCallback = (IndexCallback) (((SearchAdapter) obj).getCallback());
        if (indexCallback != null) {
          indexCallback.onSelect(i);
        }
        break;
      // The position is taken as zero-based here, so a click on position 2 sets a rating of 3.
      default:
        int i2 = RatingView.DEFAULT_FLAGS;
        ((RatingView) obj).setRating(i + 1);
        break;
    }
  }
}
