package app.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.velvefen.hikely.R

/** Views of a trail row under an expanded list (R.layout.item_overlay_trail_row): title, figures and an add/remove button. */
class HeaderBinding(
    val root: LinearLayout,
    val content: LinearLayout,
    val tvTitle: TextView,
    val tvSubtitle: TextView,
    val ibAction: ImageButton,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): HeaderBinding {
            val root = inflater.inflate(R.layout.item_overlay_trail_row, parent, attachToParent) as LinearLayout
            return HeaderBinding(
                root,
                root.findViewById(R.id.overlay_trail_content),
                root.findViewById(R.id.overlay_trail_title),
                root.findViewById(R.id.overlay_trail_subtitle),
                root.findViewById(R.id.overlay_trail_action),
            )
        }
    }
}
