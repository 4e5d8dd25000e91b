/*
 * Tracks whether one animation has ended; only complete can set it.
 */
package effects

/** One running view animation of a fragment; [complete] marks it finished. */
class AnimationInfo {
    var isComplete = false
        private set

    fun complete() {
        isComplete = true
    }
}
