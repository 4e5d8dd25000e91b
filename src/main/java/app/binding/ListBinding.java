/*
 * Wraps a page whose only bound child is a RecyclerView: inflate inflates the page, casts its root
 * to ConstraintLayout and looks up the list by id, and getRoot returns that root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.velvefen.hikely.R;

/**
 * ListBinding — View Binding holder for a layout with a RecyclerView.
 */
public final class ListBinding implements holder.BindingHolder {
    public final ConstraintLayout rootLayout;
    public final RecyclerView recyclerView;

    public ListBinding(
            ConstraintLayout rootLayout,
            RecyclerView recyclerView) {
        this.rootLayout = rootLayout;
        this.recyclerView = recyclerView;
    }

    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /** Inflates R.layout.list_page (a list filling the page). */
    public static ListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.list_page, parent, attachToParent);
        // If the layout has no view with this id, findViewById returns null and the recyclerView
        // field holds null.
        return new ListBinding((ConstraintLayout) root, root.findViewById(R.id.recycler_view));
    }
}
