/*
 * The view keeps its own zoomMatrix and assigns it to imageMatrix after each change, with
 * scaleType MATRIX. A ZoomRunnable is posted after a new drawable (kind 0) and after a size change
 * (kind 1). Pinches go through the ScaleGestureDetector with a ZoomScaleListener. One-finger drags
 * in onTouchEvent translate the matrix, then clampTranslation pulls it back. The scale field holds
 * the current zoom, and dragging is allowed only while scale is above baseScale.
 */
package com.velvefen.ui.widget

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView
import app.trail2.ZoomRunnable
import app.trail2.ZoomScaleListener

/**
 * A full-screen photo: shown whole and centred ([baseScale]), zoomed with a pinch up to four times
 * that ([maxScale]) around the fingers, and panned with one finger while zoomed, never past the photo's edges.
 */
class ZoomableImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    /**
     * The matrix that every fit, pinch and drag edits before it is assigned to imageMatrix.
     */
    val zoomMatrix = Matrix()
    var baseScale = 1f
    var maxScale = 4f
    /**
     * The current zoom factor; it stays 1 until fitImage sets it to the fit scale.
     */
    var scale = 1f
    private var mode = MODE_NONE
    private var lastX = 0f
    private var lastY = 0f
    private val scaleDetector = ScaleGestureDetector(context, ZoomScaleListener(this))

    init {
        scaleType = ScaleType.MATRIX
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // Posted rather than run at once, so it runs on a later main-thread pass. fitImage returns
        // early while the size is still 0.
        post(ZoomRunnable(this, 0))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        post(ZoomRunnable(this, 1))
    }

    /** Back to the whole photo, centred. */
    fun fitToView() = fitImage(this)

    /** Moves the photo back so that it covers the view where it is larger, and centres it where it is smaller. */
    fun clampTranslation() {
        val d = drawable ?: return
        // Maps the drawable's own bounds through the matrix to find where the photo now sits in
        // view coordinates.
        val rect = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        zoomMatrix.mapRect(rect)
        // Each axis gets its own shift. For example, a photo 800 wide at left -300 in a view 600
        // wide has right 500, so offset returns 100 and closes the gap on the right.
        zoomMatrix.postTranslate(offset(rect.left, rect.right, width.toFloat()), offset(rect.top, rect.bottom, height.toFloat()))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event reaches the detector first, so isInProgress is up to date when a move is
        // handled below.
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mode = MODE_DRAG
                lastX = event.x
                lastY = event.y
            }
            // A second finger ends dragging until the next ACTION_DOWN starts a new gesture.
            MotionEvent.ACTION_POINTER_DOWN -> mode = MODE_ZOOM
            // At the base scale, and during a pinch, moves do nothing here.
            MotionEvent.ACTION_MOVE -> if (mode == MODE_DRAG && !scaleDetector.isInProgress && scale > baseScale) {
                // A zoomed photo keeps the touches, so the pager around it does not turn the page.
                parent?.requestDisallowInterceptTouchEvent(true)
                zoomMatrix.postTranslate(event.x - lastX, event.y - lastY)
                clampTranslation()
                imageMatrix = zoomMatrix
                // Storing the last point makes each move apply only its change since the previous
                // event.
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> mode = MODE_NONE
        }
        // Returning true keeps the rest of each gesture coming to this view.
        return true
    }

    companion object {
        @JvmField
        val MODE_NONE = 0
        const val MODE_DRAG = 1
        const val MODE_ZOOM = 2

        /** The shift that puts the span [start]..[end] back inside a view [size] long (centred when shorter). */
        private fun offset(start: Float, end: Float, size: Float): Float = when {
            // A shorter span is centred: a photo 300 wide at left 50 in a view 600 wide gets (600
            // - 300) / 2 - 50 = 100, which moves it to left 150.
            end - start <= size -> (size - (end - start)) / 2 - start
            // The span is larger but leaves a gap on the left, so it shifts left by start and the
            // left edge meets 0.
            start > 0 -> -start
            end < size -> size - end
            else -> 0f
        }

        /** Scales [view]'s photo to fit it whole and centres it; that scale becomes the least zoom. */
        @JvmStatic
        fun fitImage(view: ZoomableImageView) {
            val d = view.drawable ?: return
            if (view.width == 0 || view.height == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
            // The smaller ratio makes both sides fit: a 2000x1000 photo in a 1000x1000 view gives
            // min(0.5, 1.0) = 0.5.
            val fit = minOf(view.width.toFloat() / d.intrinsicWidth, view.height.toFloat() / d.intrinsicHeight)
            view.baseScale = fit
            view.maxScale = fit * 4
            view.scale = fit
            view.zoomMatrix.setScale(fit, fit)
            // Splits the leftover space evenly. In that example the photo is 500 high in a view
            // 1000 high, so it moves down 250, and it moves 0 sideways.
            view.zoomMatrix.postTranslate((view.width - d.intrinsicWidth * fit) / 2, (view.height - d.intrinsicHeight * fit) / 2)
            view.imageMatrix = view.zoomMatrix
        }
    }
}
