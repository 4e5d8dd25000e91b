/*
 * Binds two different layouts onto one set of fields: inflate builds the first form from the map
 * tab layout, and bind wraps an existing root in the second form. Both call a constructor with
 * views found by id, and argument position alone decides which field each view lands in, so field
 * names rarely describe what they hold. Fields are typed to the common supertype of both forms.
 * tagHolder is an Object because one form stores a card binding and the other a TextView.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.maps.MapView;
import com.velvefen.hikely.R;

public final class ItemPanelBinding implements holder.BindingHolder {
    /**
     * The root of whichever layout was bound; typed as View because it is a ConstraintLayout in
     * the first form and a LinearLayout in the second.
     */
    public final View root;
    public final View dividerBottom;
    public final ImageView iconView;
    public final LinearLayout rowLayout;
    public final ImageView thumbnail;
    public final ViewGroup itemContainer;
    public final Object tagHolder;
    public final View footerView;
    public final View spacer;
    public final View separator;
    public final MaterialButton primaryButton;
    public final TextView labelText;
    public final MaterialButton secondaryButton;
    public final View divider;

    /**
     * First layout: ConstraintLayout root with five floating action buttons and a map.
     */
    public ItemPanelBinding(
            ConstraintLayout rootView,
            FloatingActionButton iconView,
            FloatingActionButton divider,
            FloatingActionButton thumbnail,
            FloatingActionButton footerView,
            FloatingActionButton spacer,
            MaterialButton primaryButton,
            MaterialButton secondaryButton,
            FrameLayout itemContainer,
            LinearLayout rowLayout,
            ConstraintLayout dividerBottom,
            MapView separator,
            cards.ViewBindingCards tagHolder,
            TextView labelText) {
        // In this form five fields hold FloatingActionButtons, and separator holds the MapView.
        this.root = rootView;
        this.iconView = iconView;
        this.divider = divider;
        this.thumbnail = thumbnail;
        this.footerView = footerView;
        this.spacer = spacer;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.itemContainer = itemContainer;
        this.rowLayout = rowLayout;
        this.dividerBottom = dividerBottom;
        this.separator = separator;
        this.tagHolder = tagHolder;
        this.labelText = labelText;
    }

    /**
     * In this form the ImageView fields take image views, the four LinearLayouts take rows, and
     * the last four fields all take TextViews.
     */
    public ItemPanelBinding(
            LinearLayout rootView,
            MaterialButton primaryButton,
            ImageView iconView,
            MaterialButton secondaryButton,
            MaterialButton divider,
            ImageView thumbnail,
            LinearLayout rowLayout,
            LinearLayout footerView,
            LinearLayout spacer,
            LinearLayout itemContainer,
            TextView labelText,
            TextView dividerBottom,
            TextView separator,
            TextView tagHolder) {
        this.root = rootView;
        this.primaryButton = primaryButton;
        this.iconView = iconView;
        this.secondaryButton = secondaryButton;
        this.divider = divider;
        this.thumbnail = thumbnail;
        this.rowLayout = rowLayout;
        this.footerView = footerView;
        this.spacer = spacer;
        this.itemContainer = itemContainer;
        this.labelText = labelText;
        this.dividerBottom = dividerBottom;
        this.separator = separator;
        this.tagHolder = tagHolder;
    }

    /** The Map tab's layout (the first form). */
    public static ItemPanelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The returned view must be a ConstraintLayout for the cast below.
        View root = inflater.inflate(R.layout.fragment_my_location, parent, attachToParent);
        // The result type of findViewById is inferred from each parameter, so a view whose class
        // doesn't match fails with ClassCastException here. Positions map ids to fields:
        // btn_locate goes to iconView, btn_map_style to divider, btn_address_search to thumbnail,
        // btn_map_3d to footerView and btn_login to spacer.
        return new ItemPanelBinding((ConstraintLayout) root, root.findViewById(R.id.btn_locate),
                root.findViewById(R.id.btn_map_style), root.findViewById(R.id.btn_address_search),
                root.findViewById(R.id.btn_map_3d), root.findViewById(R.id.btn_login),
                root.findViewById(R.id.btn_route_plan), root.findViewById(R.id.btn_search_area),
                root.findViewById(R.id.item_container), root.findViewById(R.id.row_layout),
                root.findViewById(R.id.location_panel), root.findViewById(R.id.map_view),
                cards.ViewBindingCards.bind(root.findViewById(R.id.location_card)),
                root.findViewById(R.id.location_label));
    }

    /** The live-track sheet's layout (the second form, R.layout.activity_item_panel). */
    public static ItemPanelBinding bind(View root) {
        // The root must be a LinearLayout. Mapping by position: live_close fills iconView,
        // live_copy secondaryButton, live_share divider, live_status_dot thumbnail, live_error
        // labelText, live_status dividerBottom, live_link separator and live_tag tagHolder.
        return new ItemPanelBinding((LinearLayout) root, root.findViewById(R.id.live_primary),
                root.findViewById(R.id.live_close), root.findViewById(R.id.live_copy),
                root.findViewById(R.id.live_share), root.findViewById(R.id.live_status_dot),
                root.findViewById(R.id.live_row), root.findViewById(R.id.live_error_icon),
                root.findViewById(R.id.live_spacer), root.findViewById(R.id.live_link_card),
                root.findViewById(R.id.live_error), root.findViewById(R.id.live_status),
                root.findViewById(R.id.live_link), root.findViewById(R.id.live_tag));
    }
}
