/*
 * Sends a ResultAdapter card tap on: mode 0 calls onItemSelected with the item, and any other mode
 * calls onItemAction with the item and view.
 */
package app.map.search

import android.view.View
import app.boundary.OfflineTrailInfo

class RowClickListener(
    val owner: ResultAdapter,
    val item: OfflineTrailInfo,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> owner.onItemSelected?.invoke(item)
            else -> owner.onItemAction?.invoke(item, view!!)
        }
    }
}
