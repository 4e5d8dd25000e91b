/*
 * Looks up the overlay sheet's list, empty view and buttons once, when the binding is built around
 * the inflated root.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.trail2.R
import com.google.android.material.button.MaterialButton

/** Views of the map-overlay trail list sheet (layout sheet_overlay_list). */
class OverlayListBinding(val root: View) {
    val list: RecyclerView = root.findViewById(R.id.overlay_list)
    val emptyView: View = root.findViewById(R.id.overlay_empty)
    val btnClose: View = root.findViewById(R.id.overlay_close)
    val btnRecords: View = root.findViewById(R.id.overlay_records)
    /**
     * Typed as MaterialButton, unlike the other buttons, so callers can use its button API.
     */
    val btnClear: MaterialButton = root.findViewById(R.id.overlay_clear)
    val btnSettings: View = root.findViewById(R.id.overlay_settings)

    companion object {
        // When attach is true, the root is the parent, and the lookups run over it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            OverlayListBinding(inflater.inflate(R.layout.sheet_overlay_list, parent, attach))
    }
}
