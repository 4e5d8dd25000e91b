/*
 * Seeds the prefs as an earlier e-mail sign-in would have left them, then checks whether the next
 * start restores the login or wipes it, going by its age against the served LoginValidity of 30
 * days. signedInDaysAgo creates the account on a separate BackendServer and gets a real login
 * reply from it. It shuts that server down and only then writes the prefs. The TestBackend started
 * afterwards on the same folder is the one that receives the revalidation.
 */
package app.boundary

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.gpx.TrailFragment
import app.location2.CipherHelper
import app.location2.SharedPrefs
import backend.BackendServer
import backend.TestBackend
import backend.TestBackend.Companion.await
import backend.newUser
import com.bumptech.glide.f_2
import com.velvefen.hikely.MainActivity
import com.velvefen.hikely.R
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/**
 * The login kept in the prefs at the app's next start. CallbackExecutor restores it when it first
 * loads, once a process; so each test runs in a sandbox of its own (a class loader of its own, as a
 * new process has), which the name of a package that nothing holds tells apart.
 */
@RunWith(RobolectricTestRunner::class)
class StoredLoginTest {
    /**
     * Both servers use this one folder, so the account made before the start is still known
     * afterwards.
     */
    @get:Rule
    val dir = TemporaryFolder()
    /**
     * Nullable, so stop() only shuts a backend down if the test got as far as starting one.
     */
    private var backend: TestBackend? = null

    @After
    fun stop() {
        backend?.shutdown()
    }

    /** What an e-mail sign-in [days] days ago left: the account's id and session and the server's reply. */
    private fun signedInDaysAgo(days: Long): JSONObject {
        // The remote config that run was served
        f_2.p().update("""{"Vip": {"LoginValidity": 30}}""")
        val previous = BackendServer(dir.root)
        val url = previous.start()
        val user = previous.newUser(JSONObject().put("Platform", "Email").put("Email", "eve@example.org").put("Name", "Eve"))
        // The login form carries the id and session as JSON, encrypted by CipherHelper, in the
        // field data.
        val data = CipherHelper.encrypt(JSONObject().put("Id", user.getString("Id")).put("Session", user.getString("Session")).toString())
        val reply = OkHttpClient().newCall(Request.Builder().url("$url/user")
            .post(FormBody.Builder().add("act", "login").add("data", data).build()).build()).execute().use { it.body!!.string() }
        // The first server stops before the prefs are written, so only the backend started later
        // can answer the restore.
        previous.shutdown()
        SharedPrefs.putString("MyId", user.getString("Id"))
        SharedPrefs.putString("MySession", user.getString("Session"))
        SharedPrefs.putString("MyUserInfo", reply)
        // The login source is stored as the enum's ordinal. The value comes first, then the key.
        SharedPrefs.putInt(LoginSource.EMAIL.ordinal, "login_src_key")
        // Dates the login back: 29 days falls inside the 30-day validity, 31 falls outside it.
        SharedPrefs.putLong("UserLoginTimeKey", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days))
        return user
    }

    private fun mineTab(): TrailFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.setNavigationSel(3)
        shadowOf(Looper.getMainLooper()).idle()
        return activity.getTabFragment(3) as TrailFragment
    }

    @Test
    @Config(instrumentedPackages = ["nextstart.restored"])
    fun storedLoginIsRestoredAndRevalidated() {
        val user = signedInDaysAgo(29)
        // Started only after the prefs are seeded, so the restore reaches this backend.
        backend = TestBackend(dir.root)
        // The stored session is sent back to the server, which knows it
        await { CallbackExecutor.userInfo != null }
        assertEquals(user.getString("Id"), CallbackExecutor.getUserId())
        val mine = mineTab()
        assertEquals("Eve", mine.requireView().findViewById<TextView>(R.id.display_name_text).text.toString())
        assertEquals(View.GONE, mine.requireView().findViewById<View>(R.id.login_panel).visibility)
    }

    @Test
    @Config(instrumentedPackages = ["nextstart.expired"])
    fun loginOlderThanTheValidityIsWiped() {
        // 31 days exceeds the 30 served as LoginValidity, so the stored login is dropped at start
        // instead of being sent.
        signedInDaysAgo(31)
        backend = TestBackend(dir.root)
        val mine = mineTab()
        // The keys are blanked to "", not removed, so null cannot appear here.
        assertEquals(listOf("", "", ""), listOf("MyId", "MySession", "MyUserInfo").map { SharedPrefs.prefs.getString(it, null) })
        assertNull(CallbackExecutor.userInfo)
        assertEquals(View.VISIBLE, mine.requireView().findViewById<View>(R.id.login_panel).visibility)
    }
}
