/*
 * Holds a trail row binding for one recycler row and hands the binding's LinearLayout root to the
 * base holder as the item view.
 */
package app.map.search;

import android.widget.LinearLayout;

import app.binding.TrailRowBinding;
import app.ui.RecyclerItemHolder;

/** Item holder for a linear-layout item. */
public final class LinearItemViewHolder extends RecyclerItemHolder {

  public final TrailRowBinding binding;

  public LinearItemViewHolder(TrailRowBinding binding) {
    super((LinearLayout) binding.getRoot());
    this.binding = binding;
  }
}
