/*
 * Holds the loop's state and has no logic of its own. Finished motions are nulled rather than
 * removed, so indices stay valid while a frame walks the list.
 */
package spring

import android.view.Choreographer

/**
 * The frame loop of the running spring motions: [animations] (finished ones are nulled in place
 * while a frame runs and [listDirty] set), the start times of delayed motions, the
 * duration-scale listener, and the choreographer the next frame is posted to.
 */
class FrameAnimationHandler {
    class Slot(var value: Any?)
    class Dispatcher(val owner: Any)

    val dispatcher = Dispatcher(this)
    val frameCallbackOwner: Any get() = this
    val animations = ArrayList<SpringMotion?>()
    val delayedStartTimes = HashMap<SpringMotion, Long>()
    var listDirty = false
    var durationScale = 1.0f
    val scaleListenerHolder = Slot(null)
    /**
     * Choreographer.getInstance is per thread and throws on a thread without a Looper, so the
     * handler must be built on a looper thread.
     */
    val choreographerHolder = Slot(Choreographer.getInstance())
}
