package app.binding

import android.view.View
import com.velvefen.hikely.R

/** Views of a page with a bottom sheet: the page root, the header above the sheet and the sheet's content. */
class TrailSheetBinding(val root: View) {
    val header: View = root.findViewById(R.id.trail_sheet_header)
    val sheetContent: View = root.findViewById(R.id.trail_sheet_content)

    companion object {
        fun bind(view: View) = TrailSheetBinding(view)
    }
}
