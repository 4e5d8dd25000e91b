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
    /**
     * Fields are final and assigned once; field order differs from the parameter order.
     */
    public final ConstraintLayout rootLayout;
    public final MaterialButton actionButton;
    public final RecyclerView gridView;
    public final TextView priceText;
    public final RecyclerView listView;
    public final FlexboxLayout tagsLayout;
    public final LinearLayout sectionTwo;
    public final TextView nameText;
    public final LinearLayout sectionOne;
    public final LinearLayout filtersContainer;
    public final ProgressBar loadingBar;
    public final ImageView imageView;
    /**
     * Nested binding for an included item list layout, not a plain view.
     */
    public final layouts.ItemListBinding itemList;
    public final LinearLayout chipsContainer;
    /**
     * Typed as View, so any view kind can serve as the empty state.
     */
    public final View emptyView;
    public final TextView descriptionText;
    public final NestedScrollView detailScroll;

    /**
     * Argument order must follow this parameter list; swapping two arguments of the same type,
     * such as the two RecyclerViews or the TextViews, compiles but binds the wrong view.
     */
    public DetailBinding(
            ConstraintLayout rootLayout,
            MaterialButton actionButton,
            ImageView imageView,
            layouts.ItemListBinding itemList,
            LinearLayout sectionOne,
            LinearLayout sectionTwo,
            FlexboxLayout tagsLayout,
            LinearLayout filtersContainer,
            LinearLayout chipsContainer,
            ProgressBar loadingBar,
            RecyclerView gridView,
            RecyclerView listView,
            NestedScrollView detailScroll,
            TextView nameText,
            TextView priceText,
            TextView descriptionText,
            View emptyView) {
        // Arguments are stored as given with no null checks.
        this.rootLayout = rootLayout;
        this.actionButton = actionButton;
        this.imageView = imageView;
        this.itemList = itemList;
        this.sectionOne = sectionOne;
        this.sectionTwo = sectionTwo;
        this.tagsLayout = tagsLayout;
        this.filtersContainer = filtersContainer;
        this.chipsContainer = chipsContainer;
        this.loadingBar = loadingBar;
        this.gridView = gridView;
        this.listView = listView;
        this.detailScroll = detailScroll;
        this.nameText = nameText;
        this.priceText = priceText;
        this.descriptionText = descriptionText;
        this.emptyView = emptyView;
    }
}
