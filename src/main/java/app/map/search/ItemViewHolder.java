package app.map.search;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.views.LocationItemBinding;
import app.ui.RecyclerItemHolder;

/** Item holder that keeps a reference to its owning {@link SearchAdapter}. */
public final class ItemViewHolder extends RecyclerItemHolder {

  public final SearchAdapter parent;
  public final LocationItemBinding binding;

  /**
   * The parent is kept so the holder can reach its owner. The binding root must be a
   * ConstraintLayout.
   */
  public ItemViewHolder(SearchAdapter parent, LocationItemBinding binding) {
    super((ConstraintLayout) binding.getRoot());
    this.parent = parent;
    this.binding = binding;
  }
}
