package app.map.search;

import androidx.cardview.widget.CardView;

import app.binding.CardItemBinding;
import app.ui.k0_2;

/** Item holder for a card-based layout item. */
public final class CardViewHolder extends k0_2 {

  public final CardItemBinding binding;

  /**
   * The binding's root must be a CardView, or this cast throws.
   */
  public CardViewHolder(CardItemBinding binding) {
    super((CardView) binding.root);
    this.binding = binding;
  }
}
