package app.binding;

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
import com.velvefen.ui.widget.CountdownRingView;

/**
 * MapScreenBinding — View Binding holder for the map screen layout.
 */
public final class MapScreenBinding implements holder.BindingHolder {
    /**
     * Every field is final and set once in the constructor; the binding never replaces a view.
     */
    public final ConstraintLayout contentLayout;
    public final ConstraintLayout footerLayout;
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
    public final CardView topCard;
    public final MaterialButton actionButton;
    /**
     * Nested binding for an included layout rather than a plain view.
     */
    public final layouts.ItemListBinding bottomSheet;
    public final ImageButton closeButton;
    public final ImageView coverImage;
    public final ConstraintLayout rootLayout;
    public final app.fragment.MapControls mapControls;
    public final CountdownRingView countdownRing;
    /**
     * Nested binding for the header include.
     */
    public final HeaderBinding header;
    /**
     * Four floating action buttons, each bound separately.
     */
    public final FloatingActionButton fabTint;
    public final FloatingActionButton fabShare;
    public final FloatingActionButton fabDownload;
    public final FloatingActionButton fabMore;
    public final CardView bottomCard;

    /**
     * Parameters are in a different order from the field declarations; callers must match this
     * parameter order, not the field order.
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
            TextView priceText) {
        // Each argument is stored as given; no null checks, so a missing view surfaces later as a
        // NullPointerException at its use.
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
    }
}
