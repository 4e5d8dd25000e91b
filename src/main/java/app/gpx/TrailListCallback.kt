/*
 * Receives trail-list results for MyLocationFragment. Mode 0 takes a List<Trail>: it stores the
 * list, clears the selected title, redraws the planning view and resets the secondary button, then
 * shows a toast if the list is empty. The other mode takes a loading flag. Both modes do nothing
 * once the binding is null.
 */
package app.gpx

import android.view.View
import app.model.Trail
import app.res.StringResources
import app.toast.showInfoToast
import com.velvefen.hikely.R

class TrailListCallback(val owner: MyLocationFragment, val mode: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val b = owner
        when (mode) {
            0 -> {
            @Suppress("UNCHECKED_CAST")
            val p = (p1 as List<Trail>)
            if (b.binding != null) {
                b.allTrails = p
                b.selectedTitle = null
                b.updatePlanningView(p)
                with(b.binding!!) {
                    secondaryButton.visibility = View.GONE
                    secondaryButton.isEnabled = true
                    secondaryButton.text = StringResources.getString(R.string.my_location_secondary_action_default)
                }
                if (p.isEmpty()) showInfoToast(StringResources.getString(R.string.message_no_trails_for_range))
            }
        }
            else -> {
            val l = p1 as Boolean
            // Only true changes the button here; mode 0 enables it again when the list arrives.
            if (b.binding != null && l) {
                with(b.binding!!) {
                    secondaryButton.text =
                        StringResources.getString(R.string.my_location_secondary_action_loading)
                    secondaryButton.isEnabled = false
                }
            }
        }
        }
    }
}
