/*
 * Builds a vertical list of text rows in code. The first row picks no overlay, and each item in
 * OverlayManager.items gets its own row. Every row has a SaveListClickListener of kind 1 carrying
 * this dialog, plus the item, or null with the flag set for the none row. refresh rebuilds all
 * rows from selectedKey, so the bold row only moves when refresh runs again.
 */
package app.trail2

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.boundary.OverlayManager
import com.bumptech.glide.e_2

/**
 * Picks one of the map's overlay trails, or none; [selectedKey] is the chosen trail's key and the
 * chosen row is shown in bold.
 */
class DateRangeDialog : DialogFragment() {
    var selectedKey: String? = null
    /**
     * Held only between onCreateView and onDestroyView, so refresh does nothing while there is no
     * view, and the destroyed layout is not kept.
     */
    private var rows: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(requireContext())
        layout.orientation = LinearLayout.VERTICAL
        rows = layout
        // Fills the rows before the layout is handed back.
        refresh()
        return layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rows = null
    }

    fun refresh() {
        val layout = rows ?: return
        // Clearing first keeps a second refresh from adding the rows twice.
        layout.removeAllViews()
        // The none row is bold exactly when selectedKey is null.
        layout.addView(row(getString(R.string.overlay_pick_none), selectedKey == null, SaveListClickListener(1, this, null, true)))
        for (item in OverlayManager.items.value) {
            layout.addView(row(item.trail.displayTitle, item.key == selectedKey, SaveListClickListener(1, this, item, false)))
        }
    }

    private fun row(text: String, chosen: Boolean, listener: View.OnClickListener) = TextView(requireContext()).apply {
        this.text = text
        // Keeps the row's current typeface family and only switches its style.
        setTypeface(typeface, if (chosen) Typeface.BOLD else Typeface.NORMAL)
        setPadding(e_2.k(16), e_2.k(12), e_2.k(16), e_2.k(12))
        setOnClickListener(listener)
    }
}
