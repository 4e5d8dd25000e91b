package app.trail2;

import app.binding.QuoteBinding;
import app.ui.RecyclerItemHolder;

/**
 * Plain holder that keeps the quote binding for later binding calls.
 */
public final class QuoteViewHolder extends RecyclerItemHolder {
    public final QuoteBinding binding;

    public QuoteViewHolder(QuoteBinding quotebinding) {
        super(quotebinding.root);
        binding = quotebinding;
    }
}
