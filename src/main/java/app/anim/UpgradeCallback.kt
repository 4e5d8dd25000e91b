/*
 * start gives every item the same AnimListener, so one listener sees all the animators. running is
 * set only after they have all started, and while it is true a repeated start returns at once.
 */
package app.anim

import androidx.core.view.ViewPropertyAnimatorCompat
import app.AnimCallback

/**
 * A set of view animations run together: [start] starts each of [items] once, and [callback]
 * hears the start and the end of them all (through [AnimListener]).
 */
class UpgradeCallback {
    val items = ArrayList<ViewPropertyAnimatorCompat>()
    var callback: AnimCallback? = null
    var running = false

    fun start() {
        if (running) return
        val listener = AnimListener(this)
        items.forEach { it.setListener(listener).start() }
        running = true
    }
}
