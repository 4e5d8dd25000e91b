package app.map.search;

import com.google.android.material.card.MaterialCardView;

import app.binding.ItemHolderBinding;
import app.ui.RecyclerItemHolder;

public final class CardItemViewHolder extends RecyclerItemHolder {

  public final ItemHolderBinding binding;

  /**
   * The itemList view must be a MaterialCardView here.
   */
  public CardItemViewHolder(ItemHolderBinding binding) {
    super((MaterialCardView) binding.itemList);
    this.binding = binding;
  }
}
