/*
 * Implementations supply children by index and their edges, so a caller can compare each child's
 * span with the parent's.
 */
package app.ui

import android.view.View

/** Where a list's parent and children start and end along one axis, to tell which children show. */
interface BoundsCallback {
    fun getChildAt(index: Int): View?
    fun getParentStart(): Int
    fun getParentEnd(): Int
    fun getChildStart(child: View): Int
    fun getChildEnd(child: View): Int
}
