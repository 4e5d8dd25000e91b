package app.anim

import adapter.AnimHolder
import android.view.View
import app.AnimCallback
import androidx.core.view.ViewPropertyAnimatorListenerAdapter

class AnimListener : ViewPropertyAnimatorListenerAdapter {
    private val kind: Int
    private val target: Any
    private var done: Boolean
    private var count: Int = 0

    /**
     * Kind 1: count holds the visibility that the animation's end restores on the holder's view.
     */
    constructor(holder: AnimHolder, visibility: Int) {
        kind = 1
        target = holder
        this.count = visibility
        this.done = false
    }

    /**
     * Kind 0: count tallies animation ends until it equals the number of items.
     */
    constructor(set: UpgradeCallback) {
        kind = 0
        target = set
        this.done = false
        this.count = 0
    }

    override fun onAnimationStart(view: View) {
        when (kind) {
            0 -> {
                // done makes onStart fire only once per run of kind 0.
                if (!done) {
                    done = true
                    val d0 = (target as UpgradeCallback).callback
                    d0?.onStart()
                }

                return
            }

        }

        // Kind 1 reaches here and shows the view when the animation starts.
        val h = target as AnimHolder
        h.view.visibility = View.VISIBLE
    }

    override fun onAnimationCancel(view: View) {
        when (kind) {
            // After a cancel, the end no longer changes the view's visibility.
            1 -> done = true
        }
    }

    override fun onAnimationEnd(view: View) {
        when (kind) {
            0 -> {
                ++count
                val h = target as UpgradeCallback
                // onEnd fires when each item's animation has ended once; the state is then reset
                // so the same listener can drive another run.
                if (this.count == h.items.size) {
                    val d: AnimCallback? = h.callback
                    d?.onEnd()
                    count = 0
                    done = false
                    h.running = false
                }

                return
            }

        }

        if (!done) {
            val h = target as AnimHolder
            h.view.visibility = this.count
        }
    }
}
