package app.trail2;

import app.binding.TrackRowBinding;
import app.ui.RecyclerItemHolder;

/**
 * Row holder that keeps a track row binding and hands its root view to the base holder.
 */
public final class QuoteViewHolder extends RecyclerItemHolder {
    public final TrackRowBinding binding;

    public QuoteViewHolder(TrackRowBinding quotebinding) {
        super(quotebinding.getRoot());
        binding = quotebinding;
    }
}
