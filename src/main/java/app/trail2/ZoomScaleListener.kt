/*
 * Pinch-zoom handling for `ZoomableImageView`. When a gesture begins, parents stop intercepting
 * touches. Each scale step clamps the scale to the view's limits and applies the relative change
 * to its matrix around the gesture focus. It then clamps the translation and sets the image
 * matrix.
 */
package app.trail2

import android.view.ScaleGestureDetector
import com.velvefen.ui.widget.ZoomableImageView

class ZoomScaleListener(val view: ZoomableImageView) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        view.parent?.requestDisallowInterceptTouchEvent(true)
        return true
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        // With `scale` 2, factor 1.5 and `maxScale` 2.5, the new scale is 2.5 and `scaleChange` is
        // 1.25.
        val newScale = maxOf(view.baseScale, minOf(detector.scaleFactor * view.scale, view.maxScale))
        val focusX = detector.focusX
        val focusY = detector.focusY

        val scaleChange = newScale / view.scale
        view.zoomMatrix.apply {
            postScale(scaleChange, scaleChange, focusX, focusY)
            view.scale = newScale
            view.clampTranslation()
            view.imageMatrix = this
        }
        return true
    }
}
