/*
 * Holds direct references to every view of a detail screen, so callers can reach them without
 * lookups. The constructor receives each view already found and stores it in a public final field,
 * and getRoot hands back the top ConstraintLayout. The toolbar entry is a nested binding object
 * rather than a single view.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.button.MaterialButton;

/**
 * DetailBinding — View Binding holder for the detail screen layout.
 */
public final class DetailBinding implements holder.BindingHolder {
    public final ConstraintLayout rootLayout;
    public final MaterialButton actionButton;
    public final RecyclerView gridView;
    public final TextView errorText;
    public final RecyclerView listView;
    public final FlexboxLayout layoutHistoryTags;
    public final LinearLayout sectionTwo;
    public final TextView nameText;
    public final LinearLayout sectionOne;
    public final LinearLayout filtersContainer;
    public final ProgressBar loadingBar;
    public final ImageView imageView;
    /**
     * A nested binding object, not a view; its own fields give access to the views it holds.
     */
    public final layouts.ItemListBinding toolbar;
    public final LinearLayout historyLayout;
    public final View emptyView;
    public final View tagsMask;
    public final NestedScrollView detailScroll;

    /**
     * Arguments are matched by position, and this order differs from the field order: for example
     * listView comes before gridView and emptyView before errorText. A caller copying the field
     * order would swap views of the same type without any compile error.
     */
    public DetailBinding(
            ConstraintLayout rootLayout,
            MaterialButton actionButton,
            ImageView imageView,
            layouts.ItemListBinding toolbar,
            LinearLayout filtersContainer,
            LinearLayout historyLayout,
            FlexboxLayout layoutHistoryTags,
            LinearLayout sectionOne,
            LinearLayout sectionTwo,
            ProgressBar loadingBar,
            RecyclerView listView,
            RecyclerView gridView,
            NestedScrollView detailScroll,
            TextView nameText,
            View emptyView,
            TextView errorText,
            View tagsMask) {
        this.rootLayout = rootLayout;
        this.actionButton = actionButton;
        this.imageView = imageView;
        this.toolbar = toolbar;
        this.sectionOne = sectionOne;
        this.sectionTwo = sectionTwo;
        this.layoutHistoryTags = layoutHistoryTags;
        this.filtersContainer = filtersContainer;
        this.historyLayout = historyLayout;
        this.loadingBar = loadingBar;
        this.gridView = gridView;
        this.listView = listView;
        this.detailScroll = detailScroll;
        this.nameText = nameText;
        this.errorText = errorText;
        this.tagsMask = tagsMask;
        this.emptyView = emptyView;
    }

    /**
     * Returns the first constructor argument, unchanged.
     */
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
