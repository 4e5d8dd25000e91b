/*
 * Routes a click to one action picked by the mode given at construction: a login dialog, the
 * settings screen, the track-file picker, a list reload, finishing the unfinished trail, or an
 * action run behind a login check. Each branch reads what it needs from the owning TrailFragment
 * when the click arrives. The fragment must still be attached then, since requireActivity throws
 * otherwise.
 */
package app.gpx

import android.view.View
import androidx.fragment.app.commit
import app.boundary.Analytics
import app.boundary.TrailSummary
import app.boundary.TrailStore
import app.boundary.CallbackExecutor
import app.feedback.SettingsFragment
import com.velvefen.hikely.R
import screens.NavigationLaunch

class ClickActionHandler(val owner: TrailFragment, val mode: Int) : View.OnClickListener {
    override fun onClick(v : View) {
        val b = owner
        when (mode) {
            0 -> {
            CallbackExecutor.showLoginDialog(b.requireActivity(), ActivityTracker(15))
        }
            1 -> {
            // allowStateLoss lets the commit go ahead after the activity has saved its state
            // instead of throwing, and the back-stack entry makes Back return here.
            b.requireActivity().supportFragmentManager.commit(allowStateLoss = true) {
                replace(R.id.main_container, SettingsFragment())
                addToBackStack(null)
            }
        }
            2 -> {
            // Modes 2, 5, 6 and 7 pass ensureLogin an ActionHandler, differing only in its second
            // argument, so that handler runs under the login check.
            CallbackExecutor.ensureLogin(b.requireActivity(), ActionHandler(b,0))
        }
            3 -> {
            val k = arrayOf("application/gpx+xml", "application/gpx", "application/vnd.google-earth.kml+xml",
                "application/vnd.google-earth.kmz", "text/xml", "application/octet-stream", "*/*")
            b.resultLauncher.launch(k)
        }
            4 -> {
            val k = arrayOf("application/gpx+xml", "application/gpx", "application/vnd.google-earth.kml+xml",
                "application/vnd.google-earth.kmz", "text/xml", "application/octet-stream", "*/*")
            b.resultLauncher.launch(k)
        }
            5 -> {
            CallbackExecutor.ensureLogin(b.requireActivity(), ActionHandler(b,3))
        }
        6 -> {
            CallbackExecutor.ensureLogin(b.requireActivity(), ActionHandler(b,2))
        }
        7 -> {
            Analytics.logEvent("EditUserIcon")
            CallbackExecutor.ensureLogin(b.requireActivity(), ActionHandler(b, 1))
        }
        8 -> {
            // Mode 8 hides the error view before the reload, so a stale error does not stay on
            // screen while lists load again.
            b.errorView?.visibility=View.GONE
            b.loadTrailLists(true)
        }
            9 -> {
            TrailStore.instance.finishUnfinishedTrail()
            b.binding!!.infoContainer.visibility=View.GONE
        }
            else -> {
            // navigateTrail is read twice; the first read supplies its id, or an empty string
            // when there is no trail.
            val store = TrailStore.instance
            val name = store.navigateTrail?.id ?: ""
            val activity = b.requireActivity()
            val trail = store.navigateTrail
            val lastTrail = store.unfinishedTrail
            val callback = TrailSummary(name, 3)
            // The trail and unfinished trail are captured now, before login, so the action uses them even
            // if the store changes during login.
            CallbackExecutor.ensureLogin(activity, NavigationLaunch(activity, trail, callback, lastTrail))
        }
        }
    }
}
