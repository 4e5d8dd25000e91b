/*
 * Reacts to a toggle in VoiceSettingsFragment according to kind. Kind 0 saves the deviation flag
 * and shows or hides the deviation settings, and any other kind posts the new state as a fragment
 * result.
 */
package app.feedback

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import app.binding.VoiceSettingsBinding
import app.location2.SharedPrefs

class CheckListener(
    val owner: VoiceSettingsFragment,
    val kind: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (kind) {

            0 -> {
                SharedPrefs.putBoolean("VoiceDeviationEnable", isChecked)
                (owner.getBinding() as VoiceSettingsBinding).deviationContainer.setVisibility(if (isChecked) View.VISIBLE else View.GONE)
            }


            else -> {
                // Only kind 1 reaches here in the shown code. The result is posted through the
                // activity's fragment manager under "result_nav_settings".
                val navHandler = owner.requireActivity().supportFragmentManager
                val bundle = Bundle().apply {
                    putBoolean("result_key_reverse_route", isChecked)
                }
                navHandler.setFragmentResult("result_nav_settings", bundle)
            }
        }
    }
}
