/*
 * Defers one small UI action as a Runnable, where `kind` picks the branch and `index` is that
 * branch's number. The branches report a font failure reason, set a side sheet state, center a tab
 * in its scroller, or pan a track map to a track point. Any kind other than 0, 1 or 2 takes the
 * map branch.
 */
package app.track.actions

import android.view.View
import androidx.core.content.res.ResourcesCompat
import app.binding.TrackDetailBinding
import app.binding.tabScroller
import app.binding.tabStrip
import app.trail.TrackDetailFragment
import com.google.android.material.sidesheet.SideSheetBehavior
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo
import com.velvefen.ui.widget.TrackMapView

/**
 * For kind 0 `index` is the failure reason, for kind 1 the sheet state, for kind 2 the tab
 * position, and otherwise a position in `trackPoints`.
 */
public class ViewRunnable(val index: Int, val kind: Int, val target: Any?) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            0 -> (target as ResourcesCompat.FontCallback).onFontRetrievalFailed(index)
            1 -> {
                val behavior = target as SideSheetBehavior<View>
                // Settles the sheet's view to the state without animation; when the view is
                // already gone, only the state is kept.
                behavior.setState(index)
            }
            2 -> {
                val fragment = target as TrackDetailFragment
                // `getChildAt` returns null for an index outside the strip, so a bad index does
                // nothing.
                val child = (fragment.binding!! as TrackDetailBinding).tabStrip.getChildAt(index)
                if (child != null) {
                    // Center the selected tab in the scroller.
                    val offset = child.left - ((fragment.binding!! as TrackDetailBinding).tabScroller.width - child.width) / 2
                    (fragment.binding!! as TrackDetailBinding).tabScroller.smoothScrollTo(if (offset < 0) 0 else offset, 0)
                }
            }
            else -> {
                val sv = target as TrackMapView
                val mapboxMap = sv.mapboxMap
                // Out-of-range indices and a view not yet laid out both skip the move.
                if (mapboxMap != null && index >= 0 && index < sv.trackPoints.size
                    && sv.getWidth() > 0 && sv.getHeight() > 0) {
                    val px = mapboxMap.pixelForCoordinate(sv.trackPoints[index])
                    val left = 24.0
                    val right = sv.getWidth() - 24.0
                    // The margins work as in `ActionRunnable` kind 24: at least 24 px per edge,
                    // replaced by a larger inset.
                    val top = if (sv.topInset < 24.0) left else sv.topInset
                    val bottom = sv.getHeight() - if (sv.bottomInset < 24.0) 24.0 else sv.bottomInset
                    // Move the camera only when the point is outside the padded visible area.
                    if (!(left <= px.x && px.x <= right && top <= px.y && px.y <= bottom)) {
                        val cur = mapboxMap.cameraState
                        val opts = CameraOptions.Builder()
                            .center(sv.trackPoints[index]).zoom(cur.zoom)
                            .bearing(cur.bearing).padding(cur.padding).pitch(cur.pitch).build()
                        // The camera keeps its zoom, bearing, padding and pitch and eases to the
                        // point over 500 ms.
                        mapboxMap.easeTo(opts, MapAnimationOptions.mapAnimationOptions { duration(500L) })
                    }
                }
            }
        }
    }
}
