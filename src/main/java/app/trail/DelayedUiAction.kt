/*
 * Performs one deferred task for a TrackDetailFragment, chosen by an integer code fixed at
 * construction, each time run is called. The branches act on the fragment directly: its expanded
 * flag and setMapHeight, its activity for navigation and the rating dialog, and its view binding
 * to size and place the map controls. The layout branches read measured view heights, so they only
 * give useful numbers after layout. They also dereference binding with !!, which throws if run
 * happens while the binding is null.
 */
package app.trail

import android.content.res.Resources
import android.view.ViewGroup
import app.nav.ActivityNavigator
import com.google.android.material.dialog.MaterialAlertDialogBuilder as AlertBuilder
import app.location2.SharedPrefs
import app.res.StringResources
import app.update.RatingDialogClick
import com.bumptech.glide.e_2
import com.velvefen.hikely.R
import kotlin.math.max

// Runs one of several deferred UI tasks on the track detail screen, selected by [action]
class DelayedUiAction(private val fragment: TrackDetailFragment, private val action: Int) : Runnable {
    /**
     * Action 0 resizes the map, 1 leaves the page, 2 shows the rating prompt, 3 lays out
     * the controls around the map, and any other value disables map touch handling and lays out
     * the controls.
     */
    override fun run() {
        val fragment = fragment
        when (action) {
            0 -> {
                // When expanded, the map gets the height e_2.f returns for 200. Otherwise it
                // collapses to 0.
                val mapHeight = if (fragment.expanded) e_2.f(200, fragment) else 0
                fragment.setMapHeight(mapHeight, false)
            }
            1 -> {
                ActivityNavigator.goBack(fragment.requireActivity(), false)
            }
            2 -> {
                // Both buttons get a RatingDialogClick, told apart by code 1 for the positive
                // button and 2 for the negative one.
                val alert = AlertBuilder(fragment.requireActivity())
                alert.setTitle(StringResources.getString(R.string.rating_title))
                alert.setMessage(StringResources.getString(R.string.rating_message))
                alert.setPositiveButton(
                    StringResources.getString(R.string.rating_action_positive),
                    RatingDialogClick(1)
                )
                alert.setNegativeButton(
                    StringResources.getString(R.string.rating_action_negative),
                    RatingDialogClick(2)
                )
                alert.show()

                // If the package lookup fails or versionName is null, the fallback stays, and the
                // key becomes DetailPlayTimes_0.0.0.
                var version = "0.0.0"
                try {
                    version = e_2.m().packageManager.getPackageInfo(
                        e_2.m().packageName,
                        0
                    ).versionName ?: "0.0.0"
                } catch (ignored: Exception) {
                }

                // Remember when the prompt was shown and reset the play counter of this version
                // (the time in seconds, as the detail screens read it)
                val detailPlayTimesKey = "DetailPlayTimes_$version"
                SharedPrefs.putLong("Rating-LastShowTime", System.currentTimeMillis() / 1000)
                SharedPrefs.putInt(0, detailPlayTimesKey)
            }
            3 -> {
                val mapView = fragment.binding!!.trackMap
                // Two offsets come from measured heights plus e_2.f(12, fragment): one from the
                // map view, floored at 0, and one from its container. For example, a container 600
                // pixels tall gives 600 plus that margin.
                var mapViewOffset = max(0, mapView.height)
                mapViewOffset += e_2.f(12, fragment)
                val mapContainer = fragment.binding!!.mapContainer
                var containerOffset = mapContainer.height
                containerOffset += e_2.f(12, fragment)
                fragment.binding!!.trackMap.setControlsTopAligned(containerOffset)

                // The status bar height is the platform dimension looked up by name. An identifier
                // of 0 means the lookup failed, and the default dimension is used instead.
                val resId = Resources.getSystem()
                    .getIdentifier("status_bar_height", "dimen", "android")
                val statusBarHeight = if (resId > 0) {
                    Resources.getSystem().getDimensionPixelSize(resId)
                } else {
                    Resources.getSystem().getDimensionPixelOffset(R.dimen.status_bar_default_height)
                }
                val resId2 = Resources.getSystem()
                    .getIdentifier("status_bar_height", "dimen", "android")
                val floatingTopInset = (if (resId2 > 0) {
                    Resources.getSystem().getDimensionPixelSize(resId2)
                } else {
                    Resources.getSystem().getDimensionPixelOffset(R.dimen.status_bar_default_height)
                }) - e_2.f(6, fragment)
                // Both positions derive from the status bar height: the first adds e_2.f(3,
                // fragment) and the second subtracts e_2.f(6, fragment). The else branch swaps
                // these two amounts.
                fragment.binding!!.trackMap.setControlsPosition(statusBarHeight + e_2.f(3, fragment), floatingTopInset)
                fragment.binding!!.trackMap.setControlsOffset(containerOffset, mapViewOffset)
            }
            else -> {
                // The container, its first child and that child's second child stop taking clicks
                // and focus. The safe casts skip any level that is absent or not a ViewGroup,
                // because getChildAt returns null for an index out of range.
                fragment.binding!!.mapContainer.isClickable = false
                fragment.binding!!.mapContainer.isFocusable = false
                val mapLayout = (fragment.binding!!.mapContainer as ViewGroup).getChildAt(0) as? ViewGroup
                mapLayout?.let {
                    it.isClickable = false
                    it.isFocusable = false
                    val uiLayer = it.getChildAt(1) as? ViewGroup
                    uiLayer?.let { uiLayerGroup ->
                        uiLayerGroup.isClickable = false
                        uiLayerGroup.isFocusable = false
                    }
                }
                // This branch uses only the raw container height plus the margin and sets no
                // separate controls offset.
                val rawMapHeight = fragment.binding!!.mapContainer.height
                fragment.binding!!.trackMap.setControlsTopAligned(rawMapHeight + e_2.f(12, fragment))

                val resId = Resources.getSystem()
                    .getIdentifier("status_bar_height", "dimen", "android")
                val statusBarHeight = if (resId > 0) {
                    Resources.getSystem().getDimensionPixelSize(resId)
                } else {
                    Resources.getSystem().getDimensionPixelOffset(R.dimen.status_bar_default_height)
                }
                val resId2 = Resources.getSystem()
                    .getIdentifier("status_bar_height", "dimen", "android")
                val floatingTopInset = (if (resId2 > 0) {
                    Resources.getSystem().getDimensionPixelSize(resId2)
                } else {
                    Resources.getSystem().getDimensionPixelOffset(R.dimen.status_bar_default_height)
                }) - e_2.f(3, fragment)
                fragment.binding!!.trackMap.setControlsPosition(statusBarHeight + e_2.f(6, fragment), floatingTopInset)
            }
        }
    }
}
