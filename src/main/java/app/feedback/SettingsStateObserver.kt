/*
 * Reacts to observed booleans for SettingsFragment. Kid 0 ignores the value and re-reads login
 * state through updateLoginState, and any other kid shows or hides the binding's permissionDot
 * from the value.
 */
package app.feedback

import android.view.View
import app.binding.SettingsBinding

class SettingsStateObserver(private val fragment: SettingsFragment, private val kid: Int) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        when (kid) {
            0 -> {
                fragment.updateLoginState()
            }

            else -> {
                val settingsBinding = fragment.binding as SettingsBinding
                settingsBinding.permissionDot.visibility = (if (value) View.VISIBLE else View.GONE)
            }
        }
    }
}
