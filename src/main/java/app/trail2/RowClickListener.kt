/*
 * Sets the adapter's selectedId to this row's key, or to null when the row was built as selected,
 * then rebinds every row so the highlight moves.
 */
package app.trail2

import android.view.View
import app.boundary.OverlayTrailItem

/** A tap on an overlay trail's row (kind 1) selects it, or clears the selection when it was the selected one. */
class RowClickListener(
    private val kind: Int,
    private val adapter: TrackListAdapter,
    private val item: OverlayTrailItem,
    private val selected: Boolean,
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.selectedId = if (selected) null else item.key
        adapter.notifyDataSetChanged()
    }
}
