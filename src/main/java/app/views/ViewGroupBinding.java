/*
 * Wraps a root group and five views in positional fields, so one class serves layouts with
 * different children. What first to fifth mean depends on which layout built the binding. inflate
 * builds the trail-list pick row.
 */
package app.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvefen.hikely.R;

/**
 * Binding of a layout with a root group and five views, named by their place: the trails dialog
 * (back, tabs, progress, list, empty text) and a trail-list row to pick (content, check box, cover,
 * count, title).
 */
public final class ViewGroupBinding {
    public final ViewGroup root;
    /**
     * The five views are plain Views, so callers cast them to the type they expect.
     */
    public final View first;
    public final View second;
    public final View third;
    public final View fourth;
    public final View fifth;

    public ViewGroupBinding(ViewGroup root, View first, View second, View third, View fourth, View fifth) {
        this.root = root;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    /** The row of a trail list to pick, inflated into [parent] without attaching. */
    public static ViewGroupBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // Inflated without attaching, so the caller adds the row itself; the layout root has to be
        // a ViewGroup, or the cast throws.
        View root = inflater.inflate(R.layout.item_trail_list_select, parent, false);
        // The order of ids sets the mapping: content, check, cover, count and title become first
        // to fifth. A missing id leaves that field null.
        return new ViewGroupBinding((ViewGroup) root, root.findViewById(R.id.list_select_content),
                root.findViewById(R.id.list_select_check), root.findViewById(R.id.list_select_cover),
                root.findViewById(R.id.list_select_count), root.findViewById(R.id.list_select_title));
    }
}
