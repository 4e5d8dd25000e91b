/*
 * Copies each scale the system reports into the handler's durationScale, which otherwise stays at
 * its starting 1.
 */
package spring

import android.animation.ValueAnimator
import androidx.annotation.RequiresApi

/** Keeps the handler's duration scale in step with the system animator scale (API 33 and later). */
@RequiresApi(33)
class DurationScaleListener(private val handler: FrameAnimationHandler) : ValueAnimator.DurationScaleChangeListener {
    override fun onChanged(scale: Float) {
        handler.durationScale = scale
    }
}
