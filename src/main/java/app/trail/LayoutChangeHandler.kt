/*
 * One-shot layout listeners for SearchFragment's history tags, each removing itself before acting
 * so it runs only once. Kind 0 acts only while the search panel is shown. It updates the history
 * fold at once if the tags layout is already settled, or else defers the update to a kind 1
 * listener on that layout.
 */
package app.trail

import android.view.View
import app.binding.DetailBinding

class LayoutChangeHandler constructor(val kind: Int, val target: Any?) : View.OnLayoutChangeListener {
    override fun onLayoutChange(p1: View, p2: Int, p3: Int, p4: Int, p5: Int, p6: Int, p7: Int, p8: Int, p9: Int) {
        when (kind) {
    0 -> {
p1.removeOnLayoutChangeListener(this)
val this0 = target as SearchFragment

if (this0.isSearchPanelShown()) {
val tagsLayout = (this0.binding as DetailBinding).layoutHistoryTags
if (tagsLayout.isLaidOut && !tagsLayout.isLayoutRequested) {
SearchFragment.updateHistoryFold(this0)
} else {
tagsLayout.addOnLayoutChangeListener(LayoutChangeHandler(1, this0))
}
}
}
    1 -> {
p1.removeOnLayoutChangeListener(this)
val this0 = target as SearchFragment

SearchFragment.updateHistoryFold(this0)
}
    else -> {
throw NullPointerException() }
    }
    }
}
