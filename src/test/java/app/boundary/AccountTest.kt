/*
 * Drives the account flows of the main screen with Robolectric against a TestBackend kept in a
 * temporary folder: e-mail sign-up and sign-in, Google sign-in, password change, sign-out, and
 * profile and avatar editing. Each test builds MainActivity, opens a tab, taps views by id and
 * reaches dialogs by their fragment tags. The main looper is idled after every tap so that clicks,
 * transactions and posted work take effect. Server replies come back asynchronously, so each test
 * waits with await, on a toast text or on CallbackExecutor.userInfo, before idling again. It then
 * checks both the server's user records and SharedPrefs.
 */
package app.boundary

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.feedback.SettingsFragment
import app.gpx.TrailsFragment
import app.location2.SharedPrefs
import app.trail.EditUserInfoFragment
import app.trail2.ChangePasswordDialog
import app.trail2.LoginDialog
import app.trail2.SignUpDialog
import app.util.encodePassword
import backend.TestBackend
import backend.TestBackend.Companion.await
import backend.newUser
import com.google.android.material.textfield.TextInputLayout
import com.velvefen.hikely.MainActivity
import com.velvefen.hikely.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import playservices.GoogleSignInStandIn
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The account jobs from the Mine and Trails tabs, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * A fresh folder per test holds the backend's data, so no user records carry over from one
     * test to the next.
     */
    @get:Rule
    val dir = TemporaryFolder()
    private lateinit var backend: TestBackend
    /**
     * A getter rather than a stored list, so it always reads the users of the backend made in
     * start for the current test.
     */
    private val users get() = backend.server.users

    @Before
    fun start() {
        backend = TestBackend(dir.newFolder())
        // The login state outlives a test in this process: each starts signed out
        CallbackExecutor.loggedIn.value = false
        // Blank id, session, user info and last e-mail make the app find no saved login; signOut
        // later expects the first three to be blank again.
        listOf("MyId", "MySession", "MyUserInfo", "LastLoginEmail").forEach { SharedPrefs.putString(it, "") }
        // Clearing the recorded toasts keeps awaitToast from matching a toast shown before this
        // test.
        ShadowToast.reset()
    }

    @After
    fun stop() = backend.shutdown()

    /**
     * Runs every task queued on the main looper, so clicks, fragment transactions and posted
     * callbacks finish before the next step.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds and starts MainActivity, selects tab i and returns the activity with that tab's
     * fragment; the !! fails the test if the tab has no fragment.
     */
    private fun openTab(i: Int): Pair<MainActivity, Fragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.setNavigationSel(i)
        idle()
        return activity to activity.getTabFragment(i)!!
    }

    private fun tap(view: View) {
        view.performClick()
        idle()
    }

    private fun View.tap(id: Int) = tap(findViewById(id))

    /**
     * The cast throws if no fragment has that tag or it has another type, so a dialog that never
     * opened fails the test right here.
     */
    private inline fun <reified T : Fragment> MainActivity.shown(tag: String) =
        supportFragmentManager.findFragmentByTag(tag) as T

    /**
     * Creates the account directly on the server, with the password encoded the same way sign-up
     * stores it (checked in signUpWithEmail), and returns the new user record.
     */
    private fun emailAccount(email: String, password: String, name: String) = backend.server.newUser(JSONObject()
        .put("Platform", "Email").put("Email", email).put("Password", password.encodePassword()).put("Name", name))

    /** Signs in by e-mail from the tab page [page]'s Sign in button: the sheet, then the e-mail login. */
    private fun signInByEmail(activity: MainActivity, page: View, email: String, password: String) {
        page.tap(R.id.login_button)
        // In the login sheet, shortcut_2d opens the EmailLogin dialog.
        activity.shown<DialogFragment>("AccountLogin").requireView().tap(R.id.shortcut_2d)
        val login = activity.shown<LoginDialog>("EmailLogin")
        login.mETAccount.setText(email)
        login.mETPassword.setText(password)
        // Nothing is awaited here; callers wait for the outcome themselves, since the login reply
        // is asynchronous.
        login.requireView().tap(R.id.login_button)
    }

    /** Waits for the toast [text] (others may show meanwhile). */
    private fun awaitToast(text: String) = await { ShadowToast.showedToast(text) }

    /**
     * The Mine tab's display name shows which user, if any, the page believes is signed in.
     */
    private fun header(mine: Fragment) = mine.requireView().findViewById<TextView>(R.id.display_name_text).text.toString()

    private fun signedOutPanel(mine: Fragment) = mine.requireView().findViewById<View>(R.id.login_panel).visibility

    @Test
    fun signUpWithEmail() {
        // Tab 3 is the Mine tab.
        val (activity, mine) = openTab(3)
        mine.requireView().tap(R.id.login_button)
        activity.shown<DialogFragment>("AccountLogin").requireView().tap(R.id.shortcut_2d)
        activity.shown<LoginDialog>("EmailLogin").requireView().tap(R.id.google_signup_button)
        val signUp = activity.shown<SignUpDialog>("EmailSignup")
        val view = signUp.requireView()
        fun strength(password: String): String {
            signUp.mETPassword.setText(password)
            return view.findViewById<TextView>(R.id.hintText).text.toString()
        }
        // Each password gives its own strength hint: abc is Weak, abcdef12 is Medium, abcDEF12
        // (mixed case with digits) is Strong, and an empty field shows no hint.
        assertEquals(listOf("Weak", "Medium", "Strong", ""), listOf("abc", "abcdef12", "abcDEF12", "").map(::strength))

        signUp.mETName.setText("Bea")
        // An address without a domain is rejected on the form itself, and the error is shown on
        // emailLayout.
        signUp.mETAccount.setText("bea@")
        signUp.mETPassword.setText("abcDEF12")
        signUp.mETConfirmPassword.setText("abcDEF12")
        view.tap(R.id.signupButton)
        assertEquals("Invalid email address", view.findViewById<TextInputLayout>(R.id.emailLayout).error)
        signUp.mETAccount.setText("bea@example.org")
        // Five characters fail the six-character minimum.
        signUp.mETPassword.setText("abc12")
        view.tap(R.id.signupButton)
        assertEquals("The password needs at least 6 characters", view.findViewById<TextInputLayout>(R.id.passwordLayout).error)
        // Neither rejected attempt reached the server, so no user exists yet.
        assertTrue(users.isEmpty())

        signUp.mETPassword.setText("abcDEF12")
        view.tap(R.id.signupButton)
        awaitToast("Account made for bea@example.org: sign in with it")
        // single() also proves that exactly one account was made.
        val user = users.single()
        assertEquals(listOf("Email", "bea@example.org", "abcDEF12".encodePassword(), "Bea"),
            listOf("Platform", "Email", "Password", "Name").map { user.getString(it) })
    }

    @Test
    fun signInByEmailFromTheTrailsTab() {
        val account = emailAccount("ann@example.org", "secret1", "Ann")
        val (activity, trails) = openTab(2)
        signInByEmail(activity, trails.requireView(), "ann@example.org", "wrong1")
        // The server's status code and message are passed into the toast, and a refused login
        // keeps no user info.
        awaitToast("Login failed (403): Wrong password")
        assertNull(CallbackExecutor.userInfo)

        signInByEmail(activity, trails.requireView(), "ann@example.org", "secret1")
        // A non-null userInfo marks a finished login; idle then lets the UI react to it.
        await { CallbackExecutor.userInfo != null }
        idle()
        // The session the server issued is the one kept
        assertEquals(account.getString("Id"), SharedPrefs.prefs.getString("MyId", ""))
        assertEquals(users.single().getString("Session"), SharedPrefs.prefs.getString("MySession", ""))
        assertTrue(SharedPrefs.prefs.getString("MyUserInfo", "")!!.isNotEmpty())
        // Once signed in, the Trails tab hides the sign-in area in its toolbar.
        assertEquals(View.GONE, (trails as TrailsFragment).binding!!.toolbar.loginLayout.visibility)
        // Switching to Mine shows that the login is shared across tabs.
        activity.setNavigationSel(3)
        idle()
        val mine = activity.getTabFragment(3)!!
        assertEquals("Ann", header(mine))
        assertEquals(View.GONE, signedOutPanel(mine))
    }

    // The sign-in client is made once a process, with the application of the test that made it,
    // and Play services reads the manifest through it once: this test runs in a sandbox (a
    // process) of its own, as StoredLoginTest's do
    @Test
    @Config(instrumentedPackages = ["signin.google"])
    fun signInWithGoogle() {
        val (activity, mine) = openTab(3)
        // The Google account that the user picks on this device
        GoogleSignInStandIn.pickAccount(CallbackExecutor.signInClient, "g-4711", "cy@gmail.example", "Cy", "https://img.example/cy.png")
        mine.requireView().tap(R.id.login_button)
        activity.shown<DialogFragment>("AccountLogin").requireView().tap(R.id.shortcut_3d)
        await { CallbackExecutor.userInfo != null }
        idle()
        // With no earlier account, the Google login creates one server user from the picked
        // account's id, name, platform and photo.
        val user = users.single()
        assertEquals(listOf("g-4711", "Cy", "Google", "https://img.example/cy.png"),
            listOf("OpenId", "Name", "Platform", "Icon").map { user.getString(it) })
        assertEquals(user.getString("Session"), SharedPrefs.prefs.getString("MySession", ""))
        assertEquals("Cy", header(mine))
    }

    /** Settings from the Mine tab, signed in by e-mail. */
    private fun openSettings(): Triple<MainActivity, Fragment, SettingsFragment> {
        emailAccount("dee@example.org", "secret1", "Dee")
        val (activity, mine) = openTab(3)
        signInByEmail(activity, mine.requireView(), "dee@example.org", "secret1")
        await { CallbackExecutor.userInfo != null }
        idle()
        // On a signed-in Mine tab, title_view opens SettingsFragment, which is then found among
        // the activity's fragments.
        mine.requireView().tap(R.id.title_view)
        return Triple(activity, mine, activity.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single())
    }

    @Test
    fun changePassword() {
        val (_, _, settings) = openSettings()
        settings.requireView().tap(R.id.settings_change_password)
        // The dialog belongs to the settings fragment, so it is looked up in that fragment's
        // childFragmentManager.
        val dialog = settings.childFragmentManager.findFragmentByTag("ChangePwd") as ChangePasswordDialog
        dialog.mETOldPwd.setText("wrong1")
        dialog.mETNewPwd.setText("better22")
        dialog.mETConfirmPwd.setText("better22")
        dialog.requireView().tap(R.id.confirmButton)
        awaitToast("Wrong old password")
        // A wrong old password leaves the stored hash unchanged and keeps the confirm button
        // enabled for another try.
        assertEquals("secret1".encodePassword(), users.single().getString("Password"))
        assertTrue(dialog.mBtnConfirm.isEnabled)

        // Only the old password is corrected; the new and confirm fields keep better22.
        dialog.mETOldPwd.setText("secret1")
        dialog.requireView().tap(R.id.confirmButton)
        awaitToast("Password changed")
        assertEquals("better22".encodePassword(), users.single().getString("Password"))
    }

    @Test
    fun signOut() {
        val (activity, mine, settings) = openSettings()
        settings.requireView().tap(R.id.settings_logout_button)
        // No await is needed: the stored keys and userInfo are already cleared once the tap's
        // queued work has run.
        assertEquals(listOf("", "", ""), listOf("MyId", "MySession", "MyUserInfo").map { SharedPrefs.prefs.getString(it, null) })
        assertNull(CallbackExecutor.userInfo)
        assertEquals(View.GONE, settings.requireView().findViewById<View>(R.id.settings_login_group).visibility)
        // Going back returns to the Mine tab, which must show its signed-out panel again.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(View.VISIBLE, signedOutPanel(mine))
    }

    @Test
    fun editProfileAndAvatar() {
        // The returned user record is compared at the end to show that the avatar upload kept the
        // same account.
        val user = backend.signIn()
        val (activity, mine) = openTab(3)
        // On the Mine tab, back_button opens EditUserInfoFragment.
        mine.requireView().tap(R.id.back_button)
        val edit = activity.supportFragmentManager.fragments.filterIsInstance<EditUserInfoFragment>().single()
        val view = edit.requireView()
        view.findViewById<EditText>(R.id.name_input).setText("Walker Two")
        view.tap(R.id.save_button)
        // Saving with only the name filled brings up the empty-fields toast; the intro and one tag
        // are filled before the second save.
        awaitToast("用户名，简介，标签不能为空哦")
        view.findViewById<EditText>(R.id.intro_input).setText("Ridges at dawn")
        val tags = view.findViewById<ViewGroup>(R.id.tag_view)
        // The tag shown as Lake is stored in lower case in FavTypes, as a JSON array.
        tap((0 until tags.childCount).map { tags.getChildAt(it) as TextView }.single { it.text == "Lake" })
        view.tap(R.id.save_button)
        awaitToast("Profile saved")
        val stored = users.single()
        assertEquals(listOf("Walker Two", "Ridges at dawn", "[\"lake\"]"),
            listOf("Name", "Intro", "FavTypes").map { stored.get(it).toString() })
        assertEquals("Walker Two", header(mine))

        // The avatar: the sheet's one action opens the photo picker, the photo picked is sent
        mine.requireView().tap(R.id.cover_image)
        val sheet = mine.childFragmentManager.findFragmentByTag("CommonActionSheet") as DialogFragment
        tap(sheet.requireView().findViewsWithText("Choose a photo"))
        // The picker is never run; its started intent is answered with a result pointing to a
        // small JPEG written to the temp folder.
        val picker = shadowOf(activity).nextStartedActivityForResult
        val photo = File(dir.root, "me.jpg").also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        idle()
        awaitToast("Avatar saved")
        val icon = users.single().getString("Icon")
        // Icon is a URL under the server root; the rest of it names a file in the server's data
        // folder, and that file must not be empty.
        assertTrue(File(backend.server.dataDir, icon.substringAfter(backend.server.url("/"))).length() > 0)
        assertEquals(user.getString("Id"), users.single().getString("Id"))
    }

    /**
     * Collects the descendants that show text; single() fails if none or several match.
     */
    private fun View.findViewsWithText(text: String): View =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.single()
}
