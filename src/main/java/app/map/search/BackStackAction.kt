/*
 * Handles a trail picked in the list fragment: kind 0 stores it in DebugSettings.selectedTrail and
 * adds a Hiking3DFragment over the main container, and any other kind hands it to
 * ListUtils.openTrail.
 */
package app.map.search

import app.model.Trail
import app.cronet.ipc.ListUtils
import app.debug.DebugSettings
import app.trail.Hiking3DFragment
import com.velvefen.hikely.R

class BackStackAction(
    val fragment: TrailListFragment,
    val kind: Int
) : (Trail) -> Unit {
    override fun invoke(trail: Trail) {
        if (kind == 0) {
            val host = fragment.requireActivity()
            // The trail is handed over through this shared field, because the new fragment is
            // created without arguments.
            DebugSettings.selectedTrail = trail
            // Opens the 3D view on top of the current screen; back returns to the list.
            val transaction = host.supportFragmentManager.beginTransaction()
            transaction.add(R.id.main_container, Hiking3DFragment())
            transaction.addToBackStack(null)
            // commitAllowingStateLoss lets the commit run even after the activity has saved its
            // state; the change is then lost if that state is restored.
            transaction.commitAllowingStateLoss()
        } else {
            ListUtils.openTrail(fragment.requireActivity(), trail)
        }
    }
}
