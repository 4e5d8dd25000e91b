package app.map.search;

import android.widget.LinearLayout;

import app.layouts.RequestBuilder;
import app.ui.RecyclerItemHolder;

/** Holder for a linear-layout item. */
public final class LinearLayoutViewHolder extends RecyclerItemHolder {

  public final RequestBuilder binding;

  /**
   * The binding's root must be a LinearLayout, or this cast throws.
   */
  public LinearLayoutViewHolder(RequestBuilder binding) {
    super((LinearLayout) binding.root);
    this.binding = binding;
  }
}
