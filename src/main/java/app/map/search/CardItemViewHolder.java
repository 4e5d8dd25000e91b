package app.map.search;

import com.google.android.material.card.MaterialCardView;

import app.binding.ItemHolderBinding;
import app.ui.k0_2;

public final class CardItemViewHolder extends k0_2 {

  public final ItemHolderBinding binding;

  /**
   * The itemList view must be a MaterialCardView here.
   */
  public CardItemViewHolder(ItemHolderBinding binding) {
    super((MaterialCardView) binding.itemList);
    this.binding = binding;
  }
}
