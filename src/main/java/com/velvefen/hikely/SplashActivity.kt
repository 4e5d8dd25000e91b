/*
 * Shows the splash layout, starts the remote config load, then branches on a stored consent flag.
 * When the flag is set, onPrivacyApproved runs SplashLaunchCoroutine in the activity's lifecycle
 * scope. Otherwise a dialog offers three buttons, each wired to a SplashDialogListener holding
 * this activity and that button's code (0 policy, 1 agree, 2 leave).
 */
package com.velvefen.hikely

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.boundary.RemoteConfig
import app.location2.SharedPrefs
import app.navigate.SplashDialogListener
import app.navigate.SplashLaunchCoroutine
import base.BaseActivity
import kotlinx.coroutines.launch

/** The launcher: asks once for the privacy consent, then goes on to the main screen. */
class SplashActivity : BaseActivity() {
    val launchDelayMillis = 800L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        RemoteConfig.getInstance().load()
        // With no stored value the default false applies, so a first launch always reaches the
        // dialog.
        if (SharedPrefs.getBoolean("HasApprovedPrivatePolicy", false)) {
            onPrivacyApproved()
        } else {
            showPrivacyDialog()
        }
    }

    fun showPrivacyDialog() {
        // Not cancellable, so back or a touch outside cannot dismiss it and the user has to pick a
        // button.
        AlertDialog.Builder(this)
            .setTitle(R.string.privacy_title)
            .setMessage(R.string.privacy_message)
            .setCancelable(false)
            .setNeutralButton(R.string.privacy_policy, SplashDialogListener(this, 0))
            .setPositiveButton(R.string.privacy_agree, SplashDialogListener(this, 1))
            .setNegativeButton(R.string.privacy_leave, SplashDialogListener(this, 2))
            .show()
    }

    fun onPrivacyApproved() {
        // lifecycleScope is cancelled when the activity is destroyed, so the launch work stops
        // with it.
        lifecycleScope.launch { SplashLaunchCoroutine(this@SplashActivity).run() }
    }
}
