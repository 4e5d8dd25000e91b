package app.location2

import android.widget.CompoundButton

/** The switch of one option; FailureLogTask(25, state) tells [onChanged] the option and whether its switch is on. */
class ToggleState(val option: Any?, private val switch: CompoundButton, val onChanged: (Any?, Boolean) -> Unit) {
    fun isChecked(): Boolean = switch.isChecked
}
