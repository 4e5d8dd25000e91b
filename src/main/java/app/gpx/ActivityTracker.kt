package app.gpx

import app.boundary.PermissionCallback

/** Sign-in results of the "Mine" tab (kind 15): the tab follows the login state itself, so nothing more is done here. */
class ActivityTracker(val kind: Int) : PermissionCallback {
    override fun onResult(granted: Boolean) {
    }
}
