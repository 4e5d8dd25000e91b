/*
 * One-argument handler that branches on kind. For 24 it refreshes the trails fragment's visibility
 * and stops. For any other kind it passes the value's string form to d_2.I, then shows the retry
 * button through MyLocationFragment.
 */
package F3

import app.gpx.MyLocationFragment
import app.gpx.TrailListCallback
import app.gpx.TrailMapListeners
import app.gpx.TrailsFragment
import com.bumptech.glide.d_2

/**
 * Error handler of a list request (the error text); [kind] picks whose request failed.
 * Kind 23: the Map tab's area search — the message is shown and the search button offered again.
 * Kind 24 is the Trails tab's login observer (the value is the login state): the page shows or hides its lists.
 */
class a_2(val kind: Int, val target: Any?) : (Any?) -> Unit {
    override fun invoke(error: Any?) {
        if (kind == 24) {
            (target as TrailsFragment).updateVisibility()
            return
        }
        d_2.I(error.toString())
        // A null afterFrameListener gives a null owner, and the binding check below then skips the
        // button, as it does for an owner without a binding.
        val owner = ((target as TrailMapListeners).afterFrameListener as TrailListCallback?)?.owner
        if (owner?.binding != null) MyLocationFragment.showRetryButton(owner)
    }
}
