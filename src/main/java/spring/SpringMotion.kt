/*
 * Per-motion state, read and written by the frame step; applyValue is the only path to the target.
 * The companion's single handler is built on first use, so that first use must happen on a looper
 * thread.
 */
package spring

/**
 * One running spring animation of a value, stepped frame by frame by FailureLogTask(4, handler):
 * [applyValue] hands each new value to [target]. A [pendingPosition] of Float.MAX_VALUE means no
 * new end position is waiting; [endRequested] makes the next frame jump to the end.
 */
class SpringMotion(val spring: SpringModel, private val target: (Float) -> Unit) {
    var value = 0f
    var velocity = 0f
    var lastFrameTime = 0L
    /**
     * No real end position can be Float.MAX_VALUE, because that value means none is waiting.
     */
    var pendingPosition = Float.MAX_VALUE
    var endRequested = false
    var running = false
    val endListeners = ArrayList<Any?>()

    fun applyValue(value: Float) = target(value)

    companion object {
        private val handler = FrameAnimationHandler()

        /** The one frame loop every motion of the app runs on. */
        @JvmStatic
        fun animationHandler(): FrameAnimationHandler = handler
    }
}
