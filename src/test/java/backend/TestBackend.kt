/*
 * Prepares each Robolectric test's app for network tests. Static app state is reset by reflection,
 * the device is reported online, ApiRequests is pointed at a BackendServer rooted in the given
 * folder, and any stored login is dropped. signIn then creates a server account and logs in
 * through the app's own session restore, and await pumps the main looper while network replies
 * arrive on other threads.
 */
package backend

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import app.boundary.ApiRequests
import app.boundary.CallbackExecutor
import app.kvstore.KvStoreHelper
import androidx.core.content.FileProvider
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File

/**
 * For tests: the device online, a new key-value store for this test's app, no one signed in, and
 * the backend stand-in on [dir] with the app's host pointed at it. [shutdown] it after the test.
 */
class TestBackend(dir: File) {
    val server = BackendServer(dir)

    init {
        // The store's helper and the signed-in user are process-wide; each test has a new app
        KvStoreHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // FileProvider keeps each authority's roots, which are the folders of an earlier test's app
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The active network gets the INTERNET capability, and every registered callback is told,
        // so code that is already listening sees the device go online.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        shadowOf(cm).networkCallbacks.forEach { it.onCapabilitiesChanged(cm.activeNetwork!!, caps) }
        // The host returned by the started server is where ApiRequests sends every call.
        ApiRequests.host = server.start()
        // Last: the first use of CallbackExecutor restores a stored login, against this server
        CallbackExecutor.userInfo = null
    }

    /**
     * An account [fields] on the server, signed in through the app's own restore of a stored login
     * (CallbackExecutor.loginWithSession, the revalidation the app runs at start); returns it.
     */
    fun signIn(fields: JSONObject = JSONObject().put("Name", "Walker")): JSONObject {
        val user = server.newUser(fields)
        var result: Boolean? = null
        CallbackExecutor.loginWithSession(user.getString("Id"), user.getString("Session"), false) { result = it }
        await { result != null }
        // A false result fails the test at once instead of leaving it signed out.
        check(result == true) { "sign-in refused" }
        return user
    }

    fun shutdown() = server.shutdown()

    companion object {
        /** Runs the main looper until [done] holds (network replies arrive on OkHttp's threads), at most 30 s (a loaded machine is slow). */
        fun await(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 30_000
            // Each round runs the main-looper tasks that are due, then sleeps 10 ms so other
            // threads can deliver; done is checked once more after the deadline, so a success at
            // the last moment still passes.
            while (!done() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            check(done()) { "timed out" }
        }

        /** Measures and lays out [view] on a [width] x [height] screen, so that a list makes its rows. */
        fun layout(view: View, width: Int = 1080, height: Int = 1920) {
            // EXACTLY specs force the given size whatever size the view asks for.
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, width, height)
        }
    }
}
