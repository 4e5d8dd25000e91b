/*
 * Registered on the sheet content, it acts on a single layout pass: it sets sheetReady, then calls
 * updateSheet to show the list or keep it hidden.
 */
package app.trail

import android.view.View

/**
 * Waits for the sheet content's first layout after it was resized to [expectedHeight]: the sheet
 * is ready when the laid-out height matches; the listener then removes itself.
 */
class SheetLayoutListener(private val fragment: ExploreFragment, private val expectedHeight: Int) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Removed first, so later layouts never change sheetReady.
        v.removeOnLayoutChangeListener(this)
        fragment.sheetReady = v.height == expectedHeight
        fragment.updateSheet()
    }
}
