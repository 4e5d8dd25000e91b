package app.map.search;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.layouts.RequestBuilder;
import app.ui.k0_2;

/** Item holder that keeps a reference to its owning {@link MapReadyListener}. */
public final class ItemViewHolder extends k0_2 {

  public final MapReadyListener parent;
  public final RequestBuilder binding;

  /**
   * The parent is kept so the holder can reach its owner. The binding root must be a
   * ConstraintLayout.
   */
  public ItemViewHolder(MapReadyListener parent, RequestBuilder binding) {
    super((ConstraintLayout) binding.root);
    this.parent = parent;
    this.binding = binding;
  }
}
