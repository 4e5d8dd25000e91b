/*
 * Stores each toggle of the voice broadcast switch under VoiceBroadcastKiloEnable as soon as it
 * changes.
 */
package app.feedback

import android.widget.CompoundButton
import app.location2.SharedPrefs

/**
 * Voice broadcast listener
 */
class VoiceBroadcastListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        SharedPrefs.putBoolean("VoiceBroadcastKiloEnable", isChecked)
    }

}
