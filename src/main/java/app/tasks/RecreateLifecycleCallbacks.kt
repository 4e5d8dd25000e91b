/*
 * Follows one activity through a relaunch so that its stop can be forced. RecreateStepTask sets
 * recreatingToken and later unregisters this object. In between, started and destroyed record what
 * happened to the watched instance, and onActivityPaused posts the stop once its conditions hold.
 */
package app.tasks

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Watches the activity being relaunched: when the old instance is destroyed without having been
 * started again and is then paused, its stop is queued by hand, since the framework skips it on a
 * relaunch. The token to stop is set on the main thread just before the relaunch.
 */
class RecreateLifecycleCallbacks(activity: Activity) : Application.ActivityLifecycleCallbacks {
    var recreatingToken: Any? = null
    /**
     * Held only until the activity is destroyed, then cleared so the dead instance is not kept
     * reachable.
     */
    private var activity: Activity? = activity
    /**
     * The hash is kept because the reference is dropped on destroy. A later pause is matched by
     * hash.
     */
    private val recreatingHash = activity.hashCode()
    private var started = false
    private var destroyed = false
    private var stopQueued = false

    override fun onActivityStarted(activity: Activity) {
        if (this.activity === activity) started = true
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (this.activity === activity) {
            this.activity = null
            destroyed = true
        }
    }

    override fun onActivityPaused(activity: Activity) {
        val token = recreatingToken
        // All five must hold: the old instance destroyed, no stop queued yet, never started again,
        // a token set, and the same hash. For example, if onStart came before destroy, started is
        // true and nothing is posted.
        if (destroyed && !stopQueued && !started && token != null && activity.hashCode() == recreatingHash) {
            // runCatching swallows a missing field or a reflection failure, and then no stop is
            // queued.
            runCatching {
                val mainThread = ActivityRecreator.mainThreadField.get(activity)
                // Comparing the activity's own token with the one set rules out another instance
                // that shares the hash.
                if (ActivityRecreator.tokenField.get(activity) === token && mainThread != null) {
                    // Front of queue makes the stop run before other pending main-thread messages.
                    // The flag defaults to false, so the stop saves no state.
                    ActivityRecreator.mainHandler.postAtFrontOfQueue(RecreateStepTask(2, mainThread, token))
                    stopQueued = true
                    // Setting stopQueued and clearing the token make this happen at most once.
                    recreatingToken = null
                }
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
