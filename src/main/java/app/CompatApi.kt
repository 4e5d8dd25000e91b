/*
 * Gives the rest of the app one place to reach newer Android platform calls on accessibility
 * nodes, velocity trackers, view configuration, predictive back events and text views. Every
 * member forwards its arguments unchanged to a single platform method or property and returns that
 * result. The object holds no state, so calls can come in any order.
 */
package app

import android.graphics.Rect
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import android.window.BackEvent

object CompatApi {
    val scrollInDirectionAction: AccessibilityNodeInfo.AccessibilityAction
        get() =
            AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION

    fun getAxisVelocity(
        tracker: VelocityTracker,
        i: Int
    ): Float {
        return tracker.getAxisVelocity(i)
    }

    fun getBoundsInWindow(
        info: AccessibilityNodeInfo,
        rect: Rect
    ) {
        info.getBoundsInWindow(rect)
    }

    fun getContainerTitle(info: AccessibilityNodeInfo): CharSequence? {
        return info.containerTitle
    }

    /**
     * The three ints pass straight through in the platform's order: input device id, motion axis,
     * then input source. The minimum variant below takes the same order.
     */
    fun getScaledMaxFlingVelocity(
        configuration: ViewConfiguration,
        i: Int,
        i1: Int,
        i2: Int
    ): Int {
        return configuration.getScaledMaximumFlingVelocity(i, i1, i2)
    }

    fun getScaledMinFlingVelocity(
        configuration: ViewConfiguration,
        i: Int,
        i1: Int,
        i2: Int
    ): Int {
        return configuration.getScaledMinimumFlingVelocity(i, i1, i2)
    }

    fun isAccessibilityDataSensitive(info: AccessibilityNodeInfo): Boolean {
        return info.isAccessibilityDataSensitive
    }

    fun getProgress(backEvent: BackEvent): Float {
        return backEvent.progress
    }

    fun setLineHeight(
        view: TextView,
        i: Int,
        f: Float
    ) {
        view.setLineHeight(i, f)
    }

    fun getSwipeEdge(backEvent: BackEvent): Int {
        return backEvent.swipeEdge
    }

    fun getTouchX(backEvent: BackEvent): Float {
        return backEvent.touchX
    }

    fun getTouchY(backEvent: BackEvent): Float {
        return backEvent.touchY
    }
}
