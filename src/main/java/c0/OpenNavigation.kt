/*
 * Turns a sign-in result into opening NavigateActivity: a refused result does nothing, and a
 * granted one sets the shared tracking state first and then starts the screen.
 */
package c0

import android.content.Context
import android.content.Intent
import app.boundary.PermissionCallback
import app.boundary.TrackingController
import app.boundary.TrailStore
import app.model.Trail
import com.velvefen.hikely.NavigateActivity

/**
 * Opens the navigation screen once the user is signed in: [navigateTrail] (if any) becomes the
 * route to follow, an [unfinishedTrail] (if any) the record to go on with. [onOpened], a share of
 * the trail's text, is not called: the screen has no text of the trail to hand it.
 */
class OpenNavigation(
    val context: Context,
    val navigateTrail: Trail?,
    val onOpened: ((Any?) -> Any?)?,
    val unfinishedTrail: Trail?,
) : PermissionCallback {
    override fun onResult(granted: Boolean) {
        if (!granted) return
        // Both trails are put in place before startActivity so the screen finds them when it
        // opens; a null trail leaves the earlier value untouched.
        unfinishedTrail?.let { TrackingController.trailRecord = it }
        navigateTrail?.let {
            TrailStore.instance.saveNavigateTrail(it)
            TrackingController.applyTrail(it)
        }
        context.startActivity(Intent(context, NavigateActivity::class.java))
    }
}
