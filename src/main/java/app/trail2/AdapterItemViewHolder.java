/*
 * Row holder for an item view that keeps its result adapter and item binding; the binding root is
 * cast to LinearLayout, so any other root type throws.
 */
package app.trail2;

import android.widget.LinearLayout;

import app.map.search.ResultAdapter;
import app.ui.RecyclerItemHolder;
import app.views.ItemBinding;

public final class AdapterItemViewHolder extends RecyclerItemHolder {
    public final ResultAdapter item;
    public final ItemBinding binding;

    public AdapterItemViewHolder(ResultAdapter resultadapter, ItemBinding itembinding) {
        super((LinearLayout)itembinding.getRoot());
        item = resultadapter;
        binding = itembinding;
    }
}
