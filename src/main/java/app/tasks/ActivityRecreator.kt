/*
 * Uses reflection to look up the private Activity fields and ActivityThread methods that a manual
 * relaunch needs. The class and the methods are looked up once, when the object is first used.
 * RecreateLifecycleCallbacks and RecreateStepTask read these members and post their work to
 * mainHandler.
 */
package app.tasks

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * The hidden framework members that FailureLogTask(0, activity) relaunches an activity through
 * below API 28. A member this platform lacks is null (the methods) or throws when read (the fields),
 * and the task then falls back to recreate().
 */
object ActivityRecreator {
    /**
     * Work posted here runs on the main thread, where activity lifecycle calls run.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * runCatching turns a missing class into null, and then every hidden() lookup gives null too.
     */
    private val activityThread: Class<*>? = runCatching { Class.forName("android.app.ActivityThread") }.getOrNull()

    /**
     * A getter, not a stored value. Each read repeats the lookup and the setAccessible call.
     */
    val mainThreadField: Field
        get() = Activity::class.java.getDeclaredField("mMainThread").apply { isAccessible = true }

    val tokenField: Field
        get() = Activity::class.java.getDeclaredField("mToken").apply { isAccessible = true }

    /** performStopActivity(token, saveState, reason), API 24 and later. */
    val stopMethod: Method? = hidden("performStopActivity", IBinder::class.java, Boolean::class.javaPrimitiveType!!, String::class.java)

    /** performStopActivity(token, saveState), older levels. */
    val legacyStopMethod: Method? = hidden("performStopActivity", IBinder::class.java, Boolean::class.javaPrimitiveType!!)

    /** requestRelaunchActivity, needed on API 26 and 27 only. */
    val relaunchMethod: Method? = if (Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27) {
        // The parameter types must match the method's exact signature. Any mismatch makes the
        // lookup null.
        hidden(
            "requestRelaunchActivity", IBinder::class.java, List::class.java, List::class.java,
            Int::class.javaPrimitiveType!!, Boolean::class.javaPrimitiveType!!, Configuration::class.java,
            Configuration::class.java, Boolean::class.javaPrimitiveType!!, Boolean::class.javaPrimitiveType!!
        )
    } else null

    /**
     * getDeclaredMethod finds only methods declared on ActivityThread itself. Any failure,
     * including a refused setAccessible, gives null.
     */
    private fun hidden(name: String, vararg types: Class<*>): Method? =
        runCatching { activityThread?.getDeclaredMethod(name, *types)?.apply { isAccessible = true } }.getOrNull()
}
