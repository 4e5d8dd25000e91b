/*
 * Implemented by whatever UpgradeCallback reports to; neither hook carries any data.
 */
package app

/** Told when a set of animations starts and when all of them have ended. */
interface AnimCallback {
    fun onStart()

    fun onEnd()
}
