/*
 * A permission callback that, once permission is granted, puts the unfinished record into
 * TrackingController's shared state and only then starts NavigateActivity.
 */
package screens

import android.content.Context
import android.content.Intent
import app.boundary.PermissionCallback
import app.boundary.TrackingController
import app.boundary.TrailSummary
import app.model.Trail
import com.velvefen.hikely.NavigateActivity

/**
 * Resumes a recording cut off by a restart, once the user is signed in: the unfinished record goes
 * back to the tracker, the trail it followed (if any) is loaded again, the resume is reported
 * through [summary] and the navigation screen opens, whose countdown goes on recording.
 */
class NavigationLaunch(
    val context: Context,
    val navigateTrail: Trail?,
    val summary: TrailSummary,
    val unfinishedTrail: Trail?,
) : PermissionCallback {
    override fun onResult(granted: Boolean) {
        // A denial or a missing unfinished record does nothing: nothing is restored and no screen
        // opens.
        if (!granted || unfinishedTrail == null) return
        TrackingController.trailRecord = unfinishedTrail
        // the clock goes on from the time recorded so far, as after a pause
        TrackingController.pausedSeconds = unfinishedTrail.duration
        // Without a trail to follow, the record resumes on its own.
        navigateTrail?.let { TrackingController.applyTrail(it) }
        summary.invoke("Mapbox")
        // Started last, so the tracker state is already complete when the screen opens.
        context.startActivity(Intent(context, NavigateActivity::class.java))
    }
}
