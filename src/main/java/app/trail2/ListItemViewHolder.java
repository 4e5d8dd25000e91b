package app.trail2;

import android.widget.LinearLayout;

import app.request.RequestBuilder;
import app.ui.RecyclerItemHolder;

/**
 * Holds a row binding; its root must be a LinearLayout or the cast fails.
 */
public final class ListItemViewHolder extends RecyclerItemHolder {
    public final RequestBuilder binding;

    public ListItemViewHolder(RequestBuilder requestbuilder) {
        super((LinearLayout)requestbuilder.root);
        binding = requestbuilder;
    }
}
