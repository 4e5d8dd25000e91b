/*
 * Routes page-change and state-change notifications to targets chosen by an integer kind, casting
 * the stored target to the type that kind expects. The no-argument constructor builds kind 0 with
 * an empty list, and in kind 0 each override walks that list in index order, passing the same
 * arguments to every element as an ActivityTracker. Other kinds bind one object: kind 1 posts an
 * import-source action for a trail fragment, kind 2 refreshes trails, kind 3 updates gallery dots,
 * and kind 4 updates a pager holder. A kind a method does not match is ignored there, except in
 * onPageSelected, whose fallback treats the target as a pager holder.
 */
package app.fragment

import app.binding.TrailFragmentBinding
import app.binding.contentView
import app.gpx.ImportSource
import app.gpx.TrailFragment
import app.gpx.TrailsFragment
import app.track.actions.ActionRunnable
import com.velvefen.ui.widget.ImageGalleryView
import controls.PagerStateHolder
import state.AppState
import state.current
import java.util.ArrayList
import java.util.ConcurrentModificationException

// Page callback whose behaviour is picked by kind; kind 0 fans out to a list of callbacks.
class CallbackDispatcher : ActivityTracker {
    /**
     * Holds either the callback list for kind 0 or the single object that kind casts to; a wrong
     * type only fails with ClassCastException when an event is dispatched, not at construction.
     */
    val target: Any?
    val kind: Int

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * The list starts empty with capacity 3; every element later added must be an ActivityTracker,
     * or dispatch fails on the cast.
     */
    constructor() {
        this.kind = 0
        this.target = java.util.ArrayList<Any?>(3)
    }

    override fun onStateChanged(event: Int) {
        when (kind) {
            0 -> {
                try {
                    val arr = target as ArrayList<Any?>
                    // The size is read once before the loop, so callbacks added during dispatch
                    // are not called in this pass.
                    val liveDc = arr.size
                    var fv = 0
                    while (fv < liveDc) {
                        val r = arr[fv]
                        r as ActivityTracker
                        r.onStateChanged(event)
                        fv++
                    }
                } catch (e: ConcurrentModificationException) {
                    // Wraps a ConcurrentModificationException raised inside a callback so that the
                    // message says changing the list mid-dispatch is unsupported.
                    throw IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e)
                }
            }
            // Kind 4 turns any state change into update(false); kinds 1 to 3 ignore state changes.
            4 -> {
                (target as PagerStateHolder).update(false)
            }
        }
    }

    /**
     * Only kind 0 reacts to slide offsets; every single-target kind ignores them.
     */
    override fun onSlide(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        when (kind) {
            0 -> {
                try {
                    val arr = target as ArrayList<Any?>
                    val liveDc = arr.size
                    var fv = 0
                    while (fv < liveDc) {
                        val r = arr[fv]
                        r as ActivityTracker
                        r.onSlide(position, positionOffset, positionOffsetPixels)
                        fv++
                    }
                } catch (e: ConcurrentModificationException) {
                    throw IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e)
                }
            }
        }
    }

    override fun onPageSelected(position: Int) {
        when (kind) {
            0 -> {
                try {
                    val arr = target as ArrayList<Any?>
                    val liveDc = arr.size
                    var fv = 0
                    while (fv < liveDc) {
                        val r = arr[fv]
                        r as ActivityTracker
                        r.onPageSelected(position)
                        fv++
                    }
                } catch (e: ConcurrentModificationException) {
                    throw IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e)
                }
            }
            1 -> {
                // The position indexes ImportSource's declared order, so page 0 maps to the first
                // constant; a position past the last constant throws
                // ArrayIndexOutOfBoundsException.
                val t = ImportSource.values()[position]
                val f = target as TrailFragment
                // The fragment's binding must already exist when a page is selected, or the !!
                // throws.
                val b = f.binding!! as TrailFragmentBinding
                // The action is posted to the content view instead of running inline, so it runs
                // later from that view's message queue.
                b.contentView.post(ActionRunnable(22, f, t))
            }
            2 -> {
                // Only the second page triggers a refresh, and only while the flag's current value
                // is exactly true; null or false skips it.
                if (position == 1) {
                    if (AppState.flag.current() == true) {
                        val f = target as TrailsFragment
                        f.pageRefresher.refresh()
                    }
                }
            }
            3 -> {
                val g = target as ImageGalleryView
                // Dots are updated before the optional listener runs, so the listener sees the new
                // selection already applied.
                g.updateDotSelection(position)
                val l = g.pageChangeListener
                if (l != null) {
                    l.invoke(position)
                }
            }
            else -> {
                (target as PagerStateHolder).update(false)
            }
        }

    }
}
