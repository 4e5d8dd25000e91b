/*
 * Holds a trail card binding for one recycler row; the binding's root, cast to CardView, becomes
 * the holder's item view.
 */
package app.map.search;

import androidx.cardview.widget.CardView;

import app.binding.TrailCardBinding;
import app.ui.RecyclerItemHolder;

/** Item holder for a card-based layout item. */
public final class CardViewHolder extends RecyclerItemHolder {

  public final TrailCardBinding binding;

  public CardViewHolder(TrailCardBinding binding) {
    super((CardView) binding.getRoot());
    this.binding = binding;
  }
}
