package app.map.search;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.binding.ViewBindingCards;
import app.ui.RecyclerItemHolder;

/** Item holder for a layout item built on a {@link ConstraintLayout}. */
public final class ConstraintViewHolder extends RecyclerItemHolder {

  public final ViewBindingCards binding;

  /**
   * The cast assumes the binding's root is a ConstraintLayout; a binding with another root type
   * fails here with a ClassCastException.
   */
  public ConstraintViewHolder(ViewBindingCards binding) {
    super((ConstraintLayout) binding.getRoot());
    this.binding = binding;
  }
}
