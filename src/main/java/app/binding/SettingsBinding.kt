package app.binding

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton

/** Views of the settings page (R.layout.settings) that SettingsFragment keeps. */
class SettingsBinding(
    val root: ConstraintLayout,
    val aboutUs: ConstraintLayout,
    val loginGroup: LinearLayout,
    val emailAccountGroup: LinearLayout,
    val changePassword: ConstraintLayout,
    val checkUpdate: ConstraintLayout,
    val cleanCache: ConstraintLayout,
    val debugLabel: TextView,
    val rateButton: MaterialButton,
    val permission: ConstraintLayout,
    val permissionDot: View,
    val logoutButton: MaterialButton,
    val terms: ConstraintLayout,
    val extraItemFirst: ConstraintLayout,
    val extraItemSecond: ConstraintLayout,
    val versionText: TextView,
    val voiceBroadcast: ConstraintLayout,
)
