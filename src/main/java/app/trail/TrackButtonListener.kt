/*
 * Handles taps on the track detail page's buttons. For kind 0 the fragment's current trail goes
 * one of two ways: without an id it is passed to TrailStore.saveTrail, and with an id it is handed
 * to ListUtils.openTrail along with the activity. Any other kind flips the fragment's expanded
 * flag.
 */
package app.trail

import android.view.View
import app.boundary.TrailStore
import app.cronet.ipc.ListUtils
import app.map2.LogLevel
import app.res.StringResources
import com.bumptech.glide.d_2
import com.velvefen.hikely.R

/**
 * The track page's buttons: kind 0 imports a trail kept only in a file (no id) into the app's
 * trails, or opens a published trail's page, where it can be added to a list; other kinds open or
 * close the map.
 */
class TrackButtonListener(private val fragment: TrackDetailFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // Every non-zero kind toggles from the fragment's own current expanded value, so repeated
        // taps alternate.
        if (kind != 0) {
            fragment.setExpanded(!fragment.expanded, true)
            return
        }
        // Until the fragment holds a trail, a kind-0 tap does nothing.
        val trail = fragment.trail ?: return
        if (trail.hasNoId()) {
            TrailStore.instance.saveTrail(trail)
            d_2.H(LogLevel.Success, StringResources.getString(R.string.trailSaveSuccessToast))
        } else {
            ListUtils.openTrail(fragment.requireActivity(), trail)
        }
    }
}
