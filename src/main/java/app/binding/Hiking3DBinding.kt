/*
 * Finds the flyover page's views once, by id under root, when the object is built. inflate builds
 * the layout and wraps whatever the inflater returns.
 */
package app.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.mapbox.maps.MapView
import com.velvefen.hikely.R

/** Views of the 3D trail flyover page (R.layout.fragment_hiking3d) that Hiking3DFragment keeps. */
class Hiking3DBinding(val root: View) {
    val mapView: MapView = root.findViewById(R.id.hiking3d_map)
    /**
     * button is the back view, and icon is the play view.
     */
    val button: View = root.findViewById(R.id.hiking3d_back)
    val icon: ImageView = root.findViewById(R.id.hiking3d_play)
    val recordButton: TextView = root.findViewById(R.id.hiking3d_record)
    val zoomBar: SeekBar = root.findViewById(R.id.hiking3d_zoom)
    val pitchBar: SeekBar = root.findViewById(R.id.hiking3d_pitch)
    val overlay: View = root.findViewById(R.id.hiking3d_overlay)
    val layout: View = root.findViewById(R.id.hiking3d_controls)
    val loadingView: View = root.findViewById(R.id.hiking3d_loading)

    companion object {
        // When attach is true, the inflater returns the parent rather than the layout root, so the
        // lookups then run on the parent.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            Hiking3DBinding(inflater.inflate(R.layout.fragment_hiking3d, parent, attach))
    }
}
