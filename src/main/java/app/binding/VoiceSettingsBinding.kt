/*
 * Gives the voice broadcast settings screen its switches, spinners, containers and test button as
 * typed properties. Each is resolved once in its initializer when the binding is built from a
 * root.
 */
package app.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Spinner
import com.velvefen.hikely.R

/** Views of the voice broadcast settings page (R.layout.voice_settings). */
class VoiceSettingsBinding(val root: View) {
    val broadcastSwitch: CompoundButton = root.findViewById(R.id.broadcast_switch)
    val deviationSwitch: CompoundButton = root.findViewById(R.id.deviation_switch)
    val deviationContainer: View = root.findViewById(R.id.deviation_container)
    val thresholdSpinner: Spinner = root.findViewById(R.id.threshold_spinner)
    val silenceSpinner: Spinner = root.findViewById(R.id.silence_spinner)
    val button: View = root.findViewById(R.id.voice_test_button)
    val reverseRouteContainer: View = root.findViewById(R.id.reverse_route_container)
    val reverseRouteSwitch: CompoundButton = root.findViewById(R.id.reverse_route_switch)

    companion object {
        // With attach true, inflate returns parent, so root and every lookup then cover the whole
        // parent.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            VoiceSettingsBinding(inflater.inflate(R.layout.voice_settings, parent, attach))
    }
}
