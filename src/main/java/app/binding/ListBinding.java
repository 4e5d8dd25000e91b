package app.binding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ListBinding — View Binding holder for a layout with a RecyclerView.
 */
public final class ListBinding implements holder.BindingHolder {
    /**
     * Binding with just a root and one list view.
     */
    public final ConstraintLayout rootLayout;
    public final RecyclerView recyclerView;

    /**
     * Both arguments are stored as given, with no null check.
     */
    public ListBinding(
            ConstraintLayout rootLayout,
            RecyclerView recyclerView) {
        this.rootLayout = rootLayout;
        this.recyclerView = recyclerView;
    }
}
