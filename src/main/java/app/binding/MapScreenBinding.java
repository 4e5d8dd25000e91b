/*
 * Holds every view of the navigation map screen. inflate inflates the layout with no parent and
 * looks each view up by id. It wraps two areas in their own helper objects, a header binding and
 * map controls built from two views, and passes everything to the constructor in its positional
 * order. No field is written again after construction. bottomSheet is always null when built
 * through inflate, so code using this binding must check it before use.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.maps.MapView;
import com.velvefen.hikely.R;
import com.velvefen.ui.widget.CountdownRingView;

/**
 * MapScreenBinding — View Binding holder for the map screen layout.
 */
public final class MapScreenBinding implements holder.BindingHolder {
    public final ConstraintLayout contentLayout;
    public final ConstraintLayout footerLayout;
    /**
     * Found by the map_view id, the same id the map tab layout in ItemPanelBinding uses for its
     * map.
     */
    public final MapView mapView;
    public final HorizontalScrollView tabScroll;
    public final ScrollView scrollView;
    public final FrameLayout frameContainer;
    public final LinearLayout linearContainer;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView captionText;
    public final TextView priceText;
    public final ImageView iconCenter;
    public final ImageView iconStart;
    public final ImageView iconEnd;
    /**
     * topCard and bottomCard are both CardViews, filled from nav_top_card and nav_bottom_card
     * respectively.
     */
    public final CardView topCard;
    public final MaterialButton actionButton;
    /**
     * Null whenever the instance comes from inflate; only a direct constructor call can supply a
     * value.
     */
    public final layouts.ItemListBinding bottomSheet;
    public final ImageButton closeButton;
    public final ImageView coverImage;
    public final ConstraintLayout rootLayout;
    /**
     * Built from two separate views, the controls area and the style group, rather than looked up
     * as a single view.
     */
    public final app.fragment.MapControls mapControls;
    public final CountdownRingView countdownRing;
    /**
     * A nested binding made from the single nav_header view.
     */
    public final HeaderBinding header;
    public final FloatingActionButton fabTint;
    public final FloatingActionButton fabShare;
    public final FloatingActionButton fabDownload;
    public final FloatingActionButton fabMore;
    public final CardView bottomCard;
    public final View holdOverlay;
    public final View debugContent;

    /**
     * Thirty arguments matched only by position, and many share a type: four
     * FloatingActionButtons, four TextViews and four ImageViews. Swapping two of the same type
     * compiles and binds the wrong view.
     */
    public MapScreenBinding(
            ConstraintLayout rootLayout,
            HeaderBinding header,
            MaterialButton actionButton,
            CardView topCard,
            ConstraintLayout contentLayout,
            CountdownRingView countdownRing,
            ScrollView scrollView,
            ImageButton closeButton,
            FloatingActionButton fabTint,
            FloatingActionButton fabShare,
            FloatingActionButton fabDownload,
            FloatingActionButton fabMore,
            HorizontalScrollView tabScroll,
            ImageView coverImage,
            ImageView iconCenter,
            ImageView iconStart,
            ImageView iconEnd,
            LinearLayout linearContainer,
            FrameLayout frameContainer,
            app.fragment.MapControls mapControls,
            MapView mapView,
            layouts.ItemListBinding bottomSheet,
            CardView bottomCard,
            ConstraintLayout footerLayout,
            TextView titleText,
            TextView subtitleText,
            TextView captionText,
            TextView priceText,
            View holdOverlay,
            View debugContent) {
        // Each assignment copies its argument with no checks, so null views pass straight through
        // to the fields.
        this.rootLayout = rootLayout;
        this.header = header;
        this.actionButton = actionButton;
        this.topCard = topCard;
        this.contentLayout = contentLayout;
        this.countdownRing = countdownRing;
        this.scrollView = scrollView;
        this.closeButton = closeButton;
        this.fabTint = fabTint;
        this.fabShare = fabShare;
        this.fabDownload = fabDownload;
        this.fabMore = fabMore;
        this.tabScroll = tabScroll;
        this.coverImage = coverImage;
        this.iconCenter = iconCenter;
        this.iconStart = iconStart;
        this.iconEnd = iconEnd;
        this.linearContainer = linearContainer;
        this.frameContainer = frameContainer;
        this.mapControls = mapControls;
        this.mapView = mapView;
        this.bottomSheet = bottomSheet;
        this.bottomCard = bottomCard;
        this.footerLayout = footerLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.captionText = captionText;
        this.priceText = priceText;
        this.holdOverlay = holdOverlay;
        this.debugContent = debugContent;
    }

    /** Inflates R.layout.activity_navigate; the screen has no search sheet, so bottomSheet stays null. */
    public static MapScreenBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToParent false, the inflater returns the layout's own root,
        // which must be a ConstraintLayout for the cast below. Layout attributes on that root are
        // not applied because there is no parent to build layout params from.
        View root = inflater.inflate(R.layout.activity_navigate, null, false);
        // Every lookup happens once, here, and findViewById returns null for any id missing from
        // the layout. The twenty-second argument, a literal null, is what leaves bottomSheet
        // empty.
        return new MapScreenBinding(
                (ConstraintLayout) root,
                new HeaderBinding(root.findViewById(R.id.nav_header)),
                root.findViewById(R.id.nav_action_button),
                root.findViewById(R.id.nav_top_card),
                root.findViewById(R.id.nav_content),
                root.findViewById(R.id.nav_countdown_ring),
                root.findViewById(R.id.nav_scroll),
                root.findViewById(R.id.nav_close_button),
                root.findViewById(R.id.nav_fab_tint),
                root.findViewById(R.id.nav_fab_share),
                root.findViewById(R.id.nav_fab_download),
                root.findViewById(R.id.nav_fab_more),
                root.findViewById(R.id.nav_tab_scroll),
                root.findViewById(R.id.nav_cover_image),
                root.findViewById(R.id.nav_icon_center),
                root.findViewById(R.id.nav_icon_start),
                root.findViewById(R.id.nav_icon_end),
                root.findViewById(R.id.nav_linear_container),
                root.findViewById(R.id.nav_frame_container),
                new app.fragment.MapControls(root.findViewById(R.id.nav_map_controls), root.findViewById(R.id.nav_style_group)),
                root.findViewById(R.id.map_view),
                null,
                root.findViewById(R.id.nav_bottom_card),
                root.findViewById(R.id.nav_footer),
                root.findViewById(R.id.nav_title),
                root.findViewById(R.id.nav_subtitle),
                root.findViewById(R.id.nav_caption),
                root.findViewById(R.id.nav_price),
                root.findViewById(R.id.nav_hold_overlay),
                root.findViewById(R.id.nav_debug_content));
    }
}
