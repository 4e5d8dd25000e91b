package app.fragment

import android.view.View
import android.widget.RadioGroup
import com.velvefen.hikely.R

/** The map-options card of the navigation screen: the card itself and its map-style choice. */
class MapControls(val root: View) {
    val styleGroup: RadioGroup = root.findViewById(R.id.map_style_group)

    companion object {
        fun bind(view: View) = MapControls(view)
    }
}
