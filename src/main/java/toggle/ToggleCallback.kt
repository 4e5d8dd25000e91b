/*
 * A fun interface, so a lambda that takes the new state works as one.
 */
package toggle

/** Told when a switch is turned on (true) or off (false). */
fun interface ToggleCallback {
    fun onToggle(toggled: Boolean)
}
