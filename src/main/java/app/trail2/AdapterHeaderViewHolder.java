/*
 * Row holder for a header that keeps the result adapter and the header binding; the binding's root
 * is cast to LinearLayout before it reaches the base holder, so any other root type throws.
 */
package app.trail2;

import android.widget.LinearLayout;

import app.fragment.HeaderBinding;
import app.map.search.ResultAdapter;
import app.ui.RecyclerItemHolder;

public final class AdapterHeaderViewHolder extends RecyclerItemHolder {
    public final ResultAdapter item;
    public final HeaderBinding binding;

    public AdapterHeaderViewHolder(ResultAdapter resultadapter, HeaderBinding headerbinding) {
        super((LinearLayout)headerbinding.getRoot());
        item = resultadapter;
        binding = headerbinding;
    }
}
