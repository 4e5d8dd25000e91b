/*
 * Maps seek-bar progress to camera pitch: 0 gives 20 and each step adds 5, so 10 gives 70. The
 * value is stored on the host even when the map is absent.
 */
package app.trail

import android.widget.SeekBar
import com.mapbox.maps.CameraOptions

class PitchSeekListener(val host: Hiking3DFragment) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        host.stepSize = progress * 5.0 + 20.0
        val map = host.mapboxMap ?: return
        val update = CameraOptions.Builder().pitch(host.stepSize).build()
        map.setCamera(update)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }
}
