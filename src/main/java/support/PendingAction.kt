/*
 * A fun interface, so a Kotlin lambda can stand in for it.
 */
package support

/** An action kept for later and run by [perform]. */
fun interface PendingAction {
    fun perform()
}
