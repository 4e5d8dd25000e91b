/*
 * Carries state changes into TrailFragment, with the mode fixed at construction choosing how the
 * untyped argument is cast and used. The argument can be an Int level, a login Boolean, a footer
 * Boolean, a status String, a Trail to open, or an ImportSource tab. An argument of the wrong type
 * for the mode makes the cast throw.
 */
package app.gpx

import android.view.View
import app.boundary.CallbackExecutor
import app.model.Trail
import app.util.AppUtils

class TrailStateHandler(val owner: TrailFragment, val mode: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val b = owner
        when (mode) {
            0 -> {
            // The stored trails changed: the local and import pages show them again.
            b.loadTrailLists(false)
        }
            1 -> {
            val level = p1 as Int
            // initialTab only rises: a level of 2 after 3 is ignored, while 4 after 3 is stored
            // and, when logged in, renews the session and reloads the lists.
            if (level > b.initialTab) {
                b.initialTab = level
                if (CallbackExecutor.loggedIn.value == true) {
                    CallbackExecutor.userInfo?.let { CallbackExecutor.loginWithSession(it.id, it.session, false, null) }
                    b.loadTrailLists(true)
                }
            }
        }
            2 -> {
            val l = p1 as Boolean
            b.binding!!.footerView.visibility = if(l) View.VISIBLE else View.GONE
        }
            3 -> {
            b.refreshCurrentTrail(false)
        }
            4 -> {
            // The login panel or the profile header, as the new login state asks
            b.updateLoginState()
            if(!(p1 as Boolean)) {
                b.selection = null
                b.pendingLoad = null
                b.emptyView?.visibility= View.GONE
                b.progressBar?.visibility= View.GONE
                b.errorView?.visibility= View.GONE
                b.refreshCurrentTrail(true)
            }
            b.resetToFirstPage()
        }
            5 -> {
            b.bindCurrentUser()
        }
            6 -> {
            val p = p1 as String
            // Modes 6 and 7 differ only in the last StatusRunnable argument, and posting runs the
            // runnable later on the UI thread.
            b.binding!!.rowLayout.post(StatusRunnable(b,p,1))
        }
            7 -> {
            val p = p1 as String
            b.binding!!.rowLayout.post(StatusRunnable(b,p,0))
        }
            8 -> {
            val p = p1 as Trail
            AppUtils.openTrailDetail(b.requireActivity(),p, "Mine","UserTrail","UserTrail")
        }
            else -> {
            val p = p1 as ImportSource
            b.onTabChanged(p)
        }
        }
    }
}
