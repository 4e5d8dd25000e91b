/*
 * Maps SeekBar progress to the fragment's speed as progress / 20 + 0.5, so 0 gives 0.5 and 30
 * gives 2.0.
 */
package app.trail

import android.widget.SeekBar

class ZoomSeekListener(private val zoom: Hiking3DFragment) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        zoom.speed = progress.toDouble() / 20.0 + 0.5
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
