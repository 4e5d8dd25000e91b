/*
 * Turns a click into a trail action that needs the user to be logged in; the fragment must be
 * attached, because requireActivity throws otherwise.
 */
package listener

import android.view.View
import app.boundary.CallbackExecutor
import app.model.Trail
import app.trail.TrailActionCallback
import app.trail.TrailDetailFragment

/** A page's click on a trail (kind 8: the detail page's offline download, run once signed in). */
class ClickAction(val kind: Int, val owner: TrailDetailFragment, val trail: Trail) : View.OnClickListener {
    override fun onClick(view: View) {
        CallbackExecutor.ensureLogin(owner.requireActivity(), TrailActionCallback(2, trail, owner))
    }
}
