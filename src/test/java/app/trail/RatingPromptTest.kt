/*
 * Checks when the rate-this-app prompt appears on a trail's detail page, and how each of its
 * answers silences it. Each test starts from cleared prefs, one served trail and an AppRating
 * config of Threshold 3 and SilenceDay 7. viewTrail opens that trail's page once, closes it again,
 * and reports whether the prompt showed. The tests count views by calling viewTrail repeatedly,
 * and they set the stored Rating-LastShowTime by hand to step past the silence window.
 */
package app.trail

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.gpx.HomeFragment
import app.location2.SharedPrefs
import app.map.search.TrailListFragment
import backend.TestBackend
import com.bumptech.glide.f_2
import com.velvefen.hikely.MainActivity
import com.velvefen.hikely.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The rate-this-app prompt that the trail pages show after enough views. */
@RunWith(RobolectricTestRunner::class)
class RatingPromptTest {
    private val app = RuntimeEnvironment.getApplication()

    @get:Rule
    val dir = TemporaryFolder()
    private lateinit var backend: TestBackend
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // the prefs stay in memory from test to test; each test is a new install
        SharedPrefs.prefs.edit().clear().commit()
        backend = TestBackend(dir.root)
        backend.server.addTrail(JSONObject().put("Id", "t1").put("Title", "Lake loop").put("Rating", 5)
            .put("StartGps", JSONArray().put(120.15).put(30.25)))
        // Both tests rely on these numbers: the third view shows the prompt, and an eight-day jump
        // passes the seven silent days.
        f_2.p().update("""{"AppRating": {"Threshold": 3, "SilenceDay": 7}}""")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun stop() {
        // Resets the config to an empty object so that the AppRating values don't remain for the
        // tests that run after these.
        f_2.p().update("{}")
        backend.shutdown()
    }

    /** Taps the Home tab's first trail, lets its page settle, and comes back; true when the prompt showed. */
    private fun viewTrail(): Boolean {
        // Clears the recorded dialogs, so getLatestDialog is null unless this view showed one.
        ShadowDialog.reset()
        val home = activity.getTabFragment(0) as HomeFragment
        var list: RecyclerView? = null
        // The Home list fills asynchronously; the await polls until its first row is bound, and
        // the row is then clicked.
        TestBackend.await {
            list = home.childFragmentManager.fragments.filterIsInstance<TrailListFragment>().firstOrNull()?.binding?.recyclerView
            list?.findViewHolderForAdapterPosition(0) != null
        }
        list!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        activity.supportFragmentManager.fragments.filterIsInstance<TrailDetailFragment>().single()
        // Gives 500 ms of main-looper time to the prompt's delayed show; a prompt posted later
        // than that counts as not shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val prompt = ShadowDialog.getLatestDialog()
        // Going back closes the page, so every call starts from the Home tab.
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        return prompt != null && prompt.isShowing
    }

    @Test
    fun afterTheThresholdOfViewsThePromptShowsAndARatingEndsItForThisVersion() {
        // The first two views stay under the threshold, and the third one shows the prompt.
        assertEquals(listOf(false, false, true), List(3) { viewTrail() })
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.rating_title), prompt.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The positive answer opens the store page for the app's package and records that this
        // version has been rated.
        assertEquals("market://details?id=com.velvefen.hikely", shadowOf(app).nextStartedActivity.dataString)
        assertTrue(SharedPrefs.getBoolean("UserHasRatedThisVer_1.0", false))
        // however long after, and however many views
        SharedPrefs.putLong("Rating-LastShowTime", 0L)
        assertFalse(List(4) { viewTrail() }.any { it })
    }

    @Test
    fun laterSilencesThePromptForTheSilenceDays() {
        assertEquals(listOf(false, false, true), List(3) { viewTrail() })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Within the seven days, four views pass the threshold of 3 and still show nothing.
        assertFalse(List(4) { viewTrail() }.any { it })
        // eight days on, the views since the last prompt are enough again
        SharedPrefs.putLong("Rating-LastShowTime", System.currentTimeMillis() / 1000 - TimeUnit.DAYS.toSeconds(8))
        assertTrue(viewTrail())
    }
}
