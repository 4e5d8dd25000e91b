package app.map.search;

import android.widget.LinearLayout;

import app.binding.ItemHolderBinding;
import app.ui.RecyclerItemHolder;

/** Item holder for a linear-layout item. */
public final class LinearItemViewHolder extends RecyclerItemHolder {

  public final ItemHolderBinding binding;

  /**
   * The itemList view must be a LinearLayout, or this cast throws.
   */
  public LinearItemViewHolder(ItemHolderBinding binding) {
    super((LinearLayout) binding.itemList);
    this.binding = binding;
  }
}
