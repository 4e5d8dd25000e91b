/*
 * Builds and drives the settings screen. onCreateView inflates the layout, checks that each
 * expected child view exists, and packs the views it needs into a SettingsBinding. The other
 * methods and SettingsStateObserver read those views through the binding field. onViewCreated then
 * sets the initial login and debug state, attaches a SettingsItemClickListener or UpgradeCallback
 * to each row, and observes login and permission-dot state for the life of the view. onResume and
 * onPause pair page-start and page-end tracking, and onResume also refreshes the debug label.
 */
package app.feedback

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import app.binding.SettingsBinding
import app.boundary.CallbackExecutor
import app.boundary.EventTracker
import app.boundary.LoginSource
import app.debug.DebugSettings
import app.location2.SharedPrefs
import app.map2.TitledFragment
import app.observer.ObserverAdapter
import app.util.resString
import com.google.android.material.button.MaterialButton
import com.velvefen.hikely.R

/**
 * 设置
 */
class SettingsFragment : TitledFragment<SettingsBinding>() {
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The title is resolved once, when the fragment is created and before any view exists.
        title = R.string.settings.resString()
    }

    /**
     * Inflates without attaching to group. Every lookup below must succeed or inflation fails with
     * the missing view's resource name, including lookups whose result is discarded, so the layout
     * must keep all of these ids.
     */
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?): View {
        val view = inflater.inflate(R.layout.settings, group, false)
        requireChild(view, 2131230734) as ImageView
        val aboutUs = requireChild(view, 2131230735) as ConstraintLayout
        val loginGroup = requireChild(view, 2131230771) as LinearLayout
        val emailAccountGroup = requireChild(view, 2131230772) as LinearLayout
        requireChild(view, 2131230815) as ImageView
        requireChild(view, 2131230816) as ImageView
        requireChild(view, 2131230817) as ImageView
        requireChild(view, 2131230818) as ImageView
        requireChild(view, 2131230819) as ImageView
        requireChild(view, 2131230973) as ImageView
        requireChild(view, 2131230974) as ImageView
        val changePassword = requireChild(view, 2131230975) as ConstraintLayout
        requireChild(view, 2131230978) as TextView
        val checkUpdate = requireChild(view, 2131230979) as ConstraintLayout
        requireChild(view, 2131230990) as ImageView
        val cleanCache = requireChild(view, 2131230991) as ConstraintLayout
        val debugLabel = requireChild(view, 2131231030) as TextView
        val rateButton = requireChild(view, 2131231036) as MaterialButton
        requireChild(view, 2131231124) as ImageView
        val permission = requireChild(view, 2131231125) as ConstraintLayout
        val permissionDot = requireChild(view, 2131231126)
        requireChild(view, 2131231127) as TextView
        requireChild(view, 2131231160) as LinearLayout
        val logoutButton = requireChild(view, 2131231306) as MaterialButton
        requireChild(view, 2131231311) as ScrollView
        requireChild(view, 2131231318) as ImageView
        requireChild(view, 2131231319) as ConstraintLayout
        requireChild(view, 2131231320) as TextView
        requireChild(view, 2131231454) as ImageView
        val terms = requireChild(view, 2131231455) as ConstraintLayout
        requireChild(view, 2131231468) as ImageView
        val extraItemFirst = requireChild(view, 2131231469) as ConstraintLayout
        requireChild(view, 2131231540) as ImageView
        val extraItemSecond = requireChild(view, 2131231541) as ConstraintLayout
        requireChild(view, 2131231862) as ImageView
        requireChild(view, 2131231870) as ImageView
        val versionText = requireChild(view, 2131231871) as TextView
        requireChild(view, 2131231897) as ImageView
        val voiceBroadcast = requireChild(view, 2131231898) as ConstraintLayout
        // The layout's root must be a ConstraintLayout, or this cast throws ClassCastException.
        val root = view as ConstraintLayout
        binding = SettingsBinding(
            root, aboutUs, loginGroup, emailAccountGroup, changePassword, checkUpdate, cleanCache,
            debugLabel, rateButton, permission, permissionDot, logoutButton, terms, extraItemFirst,
            extraItemSecond, versionText, voiceBroadcast
        )
        // pad the top by the status bar height
        val paddingLeft = root.paddingLeft
        // getIdentifier returns 0 when the platform has no status_bar_height dimen, which selects
        // the app's own dimension resource instead.
        val identifier = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
        root.setPadding(
            paddingLeft,
            if (identifier > 0) Resources.getSystem().getDimensionPixelSize(identifier)
            else Resources.getSystem().getDimensionPixelOffset(2131099750),
            root.paddingRight,
            root.paddingBottom
        )
        return root
    }

    /**
     * Looks up a view of the inflated layout, throwing when the layout lacks it.
     */
    private fun requireChild(root: View, id: Int): View {
        val child: View? = ViewBindings.findChildViewById(root, id)
        // A missing view becomes a NullPointerException naming the resource. For example, a layout
        // without the change-password row fails here during onCreateView rather than later on a
        // click.
        return child ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(id)))
    }

    override fun onPause() {
        // Ends the "Settings" page tracking before the superclass pause, mirroring the start in
        // onResume so that each visible period is bracketed.
        EventTracker.trackPageEnd("Settings")
        super.onPause()
    }

    /**
     * Debug mode can change while this screen is hidden, so the label's visibility is recomputed
     * on every resume, not only in onViewCreated.
     */
    override fun onResume() {
        super.onResume()
        (binding as SettingsBinding).debugLabel.visibility = if (DebugSettings.debugMode) View.VISIBLE else View.GONE
        EventTracker.trackPageStart("Settings")
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Login rows are set from the current value first, so the screen is correct before the
        // observer below delivers anything.
        updateLoginState()

        (binding as SettingsBinding).debugLabel.visibility = if (DebugSettings.debugMode) View.VISIBLE else View.GONE

        (binding as SettingsBinding).cleanCache.setOnClickListener(SettingsItemClickListener(this, 0))
        (binding as SettingsBinding).extraItemFirst.setOnClickListener(UpgradeCallback(1))
        (binding as SettingsBinding).voiceBroadcast.setOnClickListener(SettingsItemClickListener(this, 4))
        (binding as SettingsBinding).versionText.setText("${com.bumptech.glide.c_2.z()}(${com.bumptech.glide.c_2.y()})-Official")
        (binding as SettingsBinding).checkUpdate.setOnClickListener(SettingsItemClickListener(this, 5))
        (binding as SettingsBinding).permission.setOnClickListener(SettingsItemClickListener(this, 6))
        (binding as SettingsBinding).terms.setOnClickListener(SettingsItemClickListener(this, 7))
        (binding as SettingsBinding).aboutUs.setOnClickListener(SettingsItemClickListener(this, 8))
        (binding as SettingsBinding).extraItemSecond.setOnClickListener(UpgradeCallback(0))
        // The feedback row is not part of SettingsBinding and is looked up directly; cid 9 opens
        // FeedbackFragment.
        view.findViewById<View>(R.id.settings_feedback).setOnClickListener(SettingsItemClickListener(this, 9))
        (binding as SettingsBinding).changePassword.setOnClickListener(SettingsItemClickListener(this, 1))
        (binding as SettingsBinding).logoutButton.setOnClickListener(SettingsItemClickListener(this, 2))
        (binding as SettingsBinding).rateButton.setOnClickListener(SettingsItemClickListener(this, 3))

        // Both observers are tied to viewLifecycleOwner, so they stop with the view rather than
        // the fragment. Observer 0 refreshes the login rows and observer 1 toggles permissionDot.
        CallbackExecutor.isLoggedIn.observe(viewLifecycleOwner, ObserverAdapter(SettingsStateObserver(this, 0), 7))
        DebugSettings.showPermissionDot.observe(viewLifecycleOwner, ObserverAdapter(SettingsStateObserver(this, 1), 7))
    }

    /**
     * Shows loginGroup only when logged in, and emailAccountGroup only when also the saved login
     * source is EMAIL; a null login value counts as logged out. It is public so
     * SettingsStateObserver can call it when login state changes.
     */
    fun updateLoginState() {
        val isLogged = CallbackExecutor.isLoggedIn.value as Boolean? ?: false
        (binding as SettingsBinding).loginGroup.visibility = if (isLogged) View.VISIBLE else View.GONE
        (binding as SettingsBinding).emailAccountGroup.visibility =
            if (isLogged) {
                // The saved int is used as an index into LoginSource.entries, so it must be a
                // valid ordinal, and with nothing saved 0 picks the first entry. For example, a
                // saved 2 selects the third constant, and a value past the end throws
                // IndexOutOfBoundsException.
                when (LoginSource.entries[SharedPrefs.getInt("login_src_key", 0)]) {
                    LoginSource.EMAIL -> {
                        View.VISIBLE
                    }

                    else -> {
                        View.GONE
                    }
                }
            } else {
                View.GONE
            }

    }
}
