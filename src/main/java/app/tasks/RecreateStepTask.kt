/*
 * Wraps each relaunch step in a Runnable so it can be posted to the main thread. first and second
 * carry the two objects the kind needs, and the casts throw if they have the wrong types.
 */
package app.tasks

import android.app.Application

/**
 * One step of FailureLogTask(0)'s relaunch, by kind: 0 marks the token being relaunched on the
 * callbacks, 1 unregisters the callbacks from the application, 2 stops the old instance through
 * the main thread's hidden stop method.
 */
class RecreateStepTask(val kind: Int, val first: Any?, val second: Any?, val flag: Boolean = false) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (first as RecreateLifecycleCallbacks).recreatingToken = second
            1 -> (first as Application).unregisterActivityLifecycleCallbacks(second as RecreateLifecycleCallbacks)
            else -> {
                // The three-argument stop, with "relaunch" as its reason, comes first. The
                // two-argument stop runs only when it is missing. When neither exists, nothing
                // happens.
                val stop = ActivityRecreator.stopMethod
                if (stop != null) {
                    stop.invoke(first, second, flag, "relaunch")
                } else {
                    ActivityRecreator.legacyStopMethod?.invoke(first, second, flag)
                }
            }
        }
    }
}
