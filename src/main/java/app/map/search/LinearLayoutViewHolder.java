/*
 * Holds a trail list item binding for one recycler row; the binding's LinearLayout root becomes
 * the holder's item view.
 */
package app.map.search;

import android.widget.LinearLayout;

import app.binding.TrailListItemBinding;
import app.ui.RecyclerItemHolder;

/** Holder for a linear-layout item. */
public final class LinearLayoutViewHolder extends RecyclerItemHolder {

  public final TrailListItemBinding binding;

  public LinearLayoutViewHolder(TrailListItemBinding binding) {
    super((LinearLayout) binding.getRoot());
    this.binding = binding;
  }
}
