/*
 * Runs a deferred layout step for an EditTrackFragment, selected by kind. Every kind ends by
 * calling updateTrackPadding. Kind 1 first places the map controls under the header and sets
 * camera padding from the status bar height, and it needs the fragment's binding to still exist.
 */
package app.trail

import android.content.res.Resources
import app.binding.EditTrackBinding
import com.bumptech.glide.e_2

class ControlsLayoutTask(private val owner: EditTrackFragment, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                this.owner.updateTrackPadding()
            }
            1 -> {
                // Align the map controls below the header and the status bar
                val binding = this.owner.binding!! as EditTrackBinding

                // For example, a contentLayout bottom of 300 px gives 300 plus what e_2.f returns
                // for 12.
                val controlsTopAligned = binding.contentLayout.bottom + e_2.f(
                    12,
                    this.owner
                )
                (this.owner.binding!! as EditTrackBinding).trackMap.setControlsTopAligned(controlsTopAligned)
                val mapView = (this.owner.binding!! as EditTrackBinding).trackMap
                // getIdentifier returns 0 when no such dimension exists, and the fallback then
                // reads resource 2131099750 from the same system Resources.
                val identifier =
                    Resources.getSystem().getIdentifier(
                        "status_bar_height",
                        "dimen",
                        "android"
                    )
                var statusBarHeight =
                    if (identifier > 0) Resources.getSystem()
                        .getDimensionPixelSize(
                            identifier
                        ) else Resources.getSystem()
                        .getDimensionPixelOffset(2131099750)
                // The top offset is the status bar height plus what e_2.f returns for 6, so a 63
                // px bar gives 63 plus that value.
                val controlsTopOffset =
                    statusBarHeight + e_2.f(
                        6,
                        this.owner
                    )
                // The same lookup is repeated, so both camera padding arguments end up with the
                // same value.
                val identifier2 =
                    Resources.getSystem().getIdentifier(
                        "status_bar_height",
                        "dimen",
                        "android"
                    )
                val statusBarHeight2 =
                    if (identifier2 > 0) Resources.getSystem()
                        .getDimensionPixelSize(
                            identifier2
                        ) else Resources.getSystem()
                        .getDimensionPixelOffset(2131099750)
                mapView.setCameraPadding(
                    controlsTopOffset, statusBarHeight2 + e_2.f(
                        6,
                        this.owner
                    )
                )
                // Padding is refreshed only after the controls and the camera padding have been
                // set.
                this.owner.updateTrackPadding()
            }
            else -> {
                this.owner.updateTrackPadding()
            }
        }
    }
}
