/*
 * Handles radio group selections in two modes. Mode 0 expects a NavigateActivity and switches the
 * map style. Any other mode expects a TrailListFragment and switches its tab. The target is cast
 * per mode, so a wrong pairing throws ClassCastException.
 */
package app.navigate

import android.widget.RadioGroup
import com.velvefen.hikely.NavigateActivity
import com.velvefen.hikely.R
import app.map.search.TrailListViewModel
import app.trail2.TrailListFragment
import app.trail2.TrailsTab

class NavigateCheckedListener(
    val mode: Int,
    val target: Any
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, id: Int) {
        when (mode) {

            /** Change map style */
            0 -> {
                val activity = target as NavigateActivity
                when (id) {
                    R.id.filter_all -> activity.mapStyleIndex = 0
                    R.id.filter_saved -> activity.mapStyleIndex = 1
                    // An id matching none of these leaves mapStyleIndex unchanged, so the current
                    // style is loaded again.
                    R.id.filter_recorded -> activity.mapStyleIndex = 2
                }
                // Change style
                activity.mapboxMap.loadStyle(
                    activity.styleUrls[activity.mapStyleIndex],
                    NavigateStyleLoadedListener(activity = activity, mode = 1)
                )
            }

            /** Click to switch tab */
            else -> {
                // Pick tab
                val fragment = target as TrailListFragment
                // Any button other than tab_lists selects MY_TRAILS.
                val active = if (id == R.id.tab_lists) {
                    TrailsTab.LISTS
                } else {
                    TrailsTab.MY_TRAILS
                }
                // Set tab
                fragment.tab = active
                fragment.updateRows()

                // Refresh
                if (fragment.tab == TrailsTab.LISTS) {
                    TrailListViewModel.instance.refreshTrails(false)
                    fragment.updateRows()
                }
            }
        }
    }
}
