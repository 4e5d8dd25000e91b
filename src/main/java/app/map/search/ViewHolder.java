package app.map.search;

import android.view.View;

import app.ui.RecyclerItemHolder;

/**
 * Item holder for a view-layout item. The root view is passed through, so the holder owns no
 * separate binder.
 */
public final class ViewHolder extends RecyclerItemHolder {

  /**
   * The view is used as is, with no cast.
   */
  public ViewHolder(View view) {
    super(view);
  }
}
