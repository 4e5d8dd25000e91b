/*
 * Shows whether NavigateActivity is in the foreground as a flow that collectors can watch. Only
 * that activity's resume and pause change it. Every other activity and callback is ignored.
 */
package app.screen

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.velvefen.hikely.NavigateActivity
import kotlinx.coroutines.flow.MutableStateFlow

/** Whether the navigation screen is in the foreground, followed through the app's activity callbacks. */
class NavigationScreen private constructor() : Application.ActivityLifecycleCallbacks {
    /**
     * True from that activity's resume to its pause. MutableStateFlow drops a value equal to the
     * current one, so collectors see only changes.
     */
    val visible = MutableStateFlow(false)

    override fun onActivityResumed(activity: Activity) {
        if (activity is NavigateActivity) visible.value = true
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity is NavigateActivity) visible.value = false
    }

    /**
     * The interface requires these callbacks, and they do nothing.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit

    /**
     * The private constructor makes this the only instance, so every reader shares one flow.
     */
    companion object {
        /** The app registers it for its activity callbacks as it starts (MyApplication). */
        val instance = NavigationScreen()
    }
}
