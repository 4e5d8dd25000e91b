/*
 * Holds an offline trail card binding for one recycler row and hands the binding's root card view
 * to the base holder as the item view.
 */
package app.map.search;

import com.google.android.material.card.MaterialCardView;

import app.binding.OfflineTrailCardBinding;
import app.ui.RecyclerItemHolder;

public final class CardItemViewHolder extends RecyclerItemHolder {

  public final OfflineTrailCardBinding binding;

  public CardItemViewHolder(OfflineTrailCardBinding binding) {
    super((MaterialCardView) binding.getRoot());
    this.binding = binding;
  }
}
