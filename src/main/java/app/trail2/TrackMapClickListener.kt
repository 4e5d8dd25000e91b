/*
 * Moves a TrackMapView between its normal place and a fullscreen overlay on its root layout, and
 * also toggles map style and tilt. On entering fullscreen it records the map's layout params,
 * parent, child index and scroll offset on the map view. It then re-attaches the map to rootLayout
 * at full size, registers a back callback and updates the button and camera padding. Once
 * topAligned is true, a click goes to toggleFullscreen instead.
 */
package app.trail2

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.handlers.MapFullScreenBackCallback
import com.velvefen.ui.widget.TrackMapView

/**
 * Click listener for the map's control buttons: style (kind 0), tilt (kind 1) and fullscreen (any other kind).
 */
class TrackMapClickListener(val mapView: TrackMapView, val kind: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            KIND_STYLE -> mapView.toggleMapStyle()
            KIND_PITCH -> mapView.toggleTilt()
            else -> {
                // Nothing happens while fullscreen is disabled. A non-null
                // onFullscreenClickListener replaces the built-in behavior, because the run block
                // executes only when that listener is null.
                if (mapView.fullscreenEnabled) {
                    mapView.onFullscreenClickListener?.invoke()
                        ?: run {
                            if (!mapView.topAligned) {
                                val originalContext = mapView.getContext()
                                // Only the context itself is checked, so a context that wraps an
                                // activity, such as a ContextThemeWrapper, fails the cast and
                                // throws.
                                val activity = originalContext as? AppCompatActivity
                                    ?: throw IllegalStateException("TrackMapView must be used within an AppCompatActivity or a Fragment hosted by AppCompatActivity.")

                                // 1. Store metadata
                                mapView.outLayoutParams = mapView.outView.layoutParams
                                val p = mapView.outView.parent
                                mapView.originalParent = p as? ViewGroup
                                // This is -1 when the map has no ViewGroup parent.
                                mapView.originalIndex = mapView.originalParent?.indexOfChild(mapView.outView) ?: -1
                                // lastIndex holds a scroll offset, not a child index;
                                // TrackMapTask's restore-scroll kind scrolls back to it.
                                mapView.lastIndex = mapView.scrollView.scrollY

                                // A view can have only one parent, so it must be removed first;
                                // otherwise addView on rootLayout throws IllegalStateException.
                                mapView.originalParent?.removeView(mapView.outView)

                                // 2. Re-attach into the root overlay
                                // Use MATCH_PARENT to cover the whole root layout
                                val rootLayoutParams = ConstraintLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                                mapView.rootLayout.addView(mapView.outView, rootLayoutParams)

                                // 3. Handle back gesture/button
                                val callback = MapFullScreenBackCallback(7, mapView)
                                // The callback is kept on the map view as pendingTask and
                                // registered with the dispatcher, tied to the activity's
                                // lifecycle.
                                mapView.pendingTask = callback
                                activity.onBackPressedDispatcher.addCallback(activity, callback)

                                // 4. UI State
                                mapView.topAligned = true
                                // topAligned, set just above, is what sends the next click to
                                // toggleFullscreen.
                                mapView.fullscreenButton.setImageResource(R.drawable.collapse)

                                // 5. Camera padding below the status bar
                                val resId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
                                // getIdentifier returns 0 when the name is not found, which
                                // selects the fallback.
                                val statusBarHeight = if (resId > 0) {
                                    Resources.getSystem().getDimensionPixelSize(resId)
                                } else {
                                    // Fallback when the system dimen is missing
                                    Resources.getSystem().getDimensionPixelOffset(R.dimen.padding_24)
                                }
                                // We use the actual status bar height + some breathing room
                                val fullscreenPadding = statusBarHeight + com.bumptech.glide.e_2.k(12)
                                mapView.setCameraPadding(fullscreenPadding, fullscreenPadding)

                                // Fit the camera to the new size
                                mapView.fitCameraToTrack()
                            } else {
                                mapView.toggleFullscreen()
                            }
                        }
                }
            }
        }
    }

    companion object {
        const val KIND_STYLE: Int = 0
        const val KIND_PITCH: Int = 1
    }
}
