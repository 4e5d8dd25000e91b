package app.map.search;

import android.widget.LinearLayout;

import app.binding.ItemHolderBinding;
import app.ui.k0_2;

/** Item holder for a linear-layout item. */
public final class LinearItemViewHolder extends k0_2 {

  public final ItemHolderBinding binding;

  /**
   * The itemList view must be a LinearLayout, or this cast throws.
   */
  public LinearItemViewHolder(ItemHolderBinding binding) {
    super((LinearLayout) binding.itemList);
    this.binding = binding;
  }
}
