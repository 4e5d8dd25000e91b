package com.velvefen.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.bumptech.glide.e_2

/** A ring that fills clockwise from the top as a hold runs: progress 0 shows nothing, 1 the full ring. */
class CountdownRingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var progress = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = e_2.k(4).toFloat()
        strokeCap = Paint.Cap.ROUND
        color = Color.WHITE
    }
    private val bounds = RectF()

    /** [value] is clamped to 0..1. */
    fun setProgress(value: Float) {
        progress = value.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val inset = paint.strokeWidth / 2
        bounds.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(bounds, -90f, 360f * progress, false, paint)
    }
}
