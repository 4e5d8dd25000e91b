/*
 * Row holder that wraps a ViewGroupBinding and casts its root field to LinearLayout before passing
 * it to the base holder.
 */
package app.trail2;

import android.widget.LinearLayout;

import app.views.ViewGroupBinding;
import app.ui.RecyclerItemHolder;

public final class ListItemViewHolder extends RecyclerItemHolder {
    public final ViewGroupBinding binding;

    public ListItemViewHolder(ViewGroupBinding requestbuilder) {
        super((LinearLayout)requestbuilder.root);
        binding = requestbuilder;
    }
}
