package app.map.search;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.layouts.RequestBuilder;
import app.ui.RecyclerItemHolder;

/** Item holder that keeps a reference to its owning {@link SearchAdapter}. */
public final class ItemViewHolder extends RecyclerItemHolder {

  public final SearchAdapter parent;
  public final RequestBuilder binding;

  /**
   * The parent is kept so the holder can reach its owner. The binding root must be a
   * ConstraintLayout.
   */
  public ItemViewHolder(SearchAdapter parent, RequestBuilder binding) {
    super((ConstraintLayout) binding.root);
    this.parent = parent;
    this.binding = binding;
  }
}
