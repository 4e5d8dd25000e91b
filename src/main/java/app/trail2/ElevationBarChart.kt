/*
 * Draws a vertical bar scaled to the highest peak in `items`. The bar is filled from the bottom
 * according to `value` and marked with one tick and label per peak at that peak's height. Labels
 * alternate sides of the bar and turn bold and accent-coloured once `value` reaches their peak.
 * Callers set `items` and `value`. `onDraw` derives everything else from them on each pass,
 * reusing the two paints across all elements.
 */
package app.trail2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.text.TextPaint
import android.text.TextUtils
import android.view.View
import app.model.Peak
import com.bumptech.glide.d_2
import com.bumptech.glide.e_2

class ElevationBarChart(context: Context) : View(context, null) {

    /**
     * These peaks are drawn along the bar. An empty list draws nothing, and the largest elevation
     * fixes the scale.
     */
    var items: List<Peak> = emptyList()
    /**
     * Compared directly with `Peak.elevation`, so it must use the same unit.
     */
    var value: Int = 0
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val labelPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    val greenColor = Color.rgb(0x2E, 0xA6, 0x52)
    val grayColor = Color.rgb(0xB9, 0xBE, 0xC2)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (items.isEmpty()) return

        val top = e_2.e(this, 12f).toFloat()
        val bottom = (height - e_2.e(this, 16f)).toFloat()
        val chartHeight = bottom - top
        val centerX = width / 2f
        // Every height on the bar is a fraction of this maximum, measured up from `bottom`.
        val maxElevation = items.maxOf { it.elevation }.toFloat()
        // The ratio `value / maxElevation` goes through `d_2.g` before it is used as the fill
        // fraction.
        val progress = d_2.g(value / maxElevation)

        // Background bar
        paint.style = Paint.Style.FILL
        paint.color = Color.rgb(0xDE, 0xE2, 0xE6)
        canvas.drawRoundRect(
            RectF(centerX - e_2.e(this, 4f), top, centerX + e_2.e(this, 4f), bottom),
            e_2.e(this, 4f).toFloat(),
            e_2.e(this, 4f).toFloat(),
            paint,
        )

        // Progress bar (green gradient)
        paint.shader = LinearGradient(
            0f, bottom,
            0f, top,
            Color.rgb(0x5E, 0xC4, 0x74),
            greenColor,
            Shader.TileMode.CLAMP,
        )
        // The fill rises from `bottom` by `progress * chartHeight`. Its gradient spans the full
        // bar, so the colour at a given height does not depend on `progress`.
        canvas.drawRoundRect(
            RectF(centerX - e_2.e(this, 4f), bottom - progress * chartHeight, centerX + e_2.e(this, 4f), bottom),
            e_2.e(this, 4f).toFloat(),
            e_2.e(this, 4f).toFloat(),
            paint,
        )
        // Clears the gradient so the ticks below are filled with plain `paint.color`, not the bar
        // gradient.
        paint.shader = null

        // Draw labels
        labelPaint.textSize = e_2.y(this, 11f)
        labelPaint.textAlign = Paint.Align.LEFT
        // The label width limit is half of what remains after a central strip is removed. Longer
        // labels are cut with an ellipsis.
        val halfWidth = (width - e_2.e(this, 36f)) / 2f
        // Labels alternate between the left and the right side of the bar
        items.forEachIndexed { index, item ->
            val isHit = item.elevation <= value
            // With a maximum of 1000, a 500 peak sits halfway up `chartHeight`, and the highest
            // peak sits at `top`.
            val y = bottom - (item.elevation / maxElevation.toFloat()) * chartHeight
            paint.color = if (isHit) greenColor else grayColor
            // The colour and bold setting are reset for every item because `labelPaint` is shared,
            // so one peak's state must not carry over to the next.
            labelPaint.color = if (isHit) context.getColor(R.color.accent) else context.getColor(R.color.text_primary)
            labelPaint.isFakeBoldText = isHit
            val name = item.name
            val elevation = item.elevation
            // Even indices get a tick left of centre and a right-aligned label "name 500m" ending
            // left of the bar. Odd indices mirror this as "500m name" on the right.
            if (index % 2 == 0) {
                canvas.drawRect(
                    centerX - e_2.e(this, 12f),
                    y - e_2.e(this, 0.5f),
                    centerX,
                    y + e_2.e(this, 0.5f),
                    paint,
                )
                val text = TextUtils.ellipsize(
                    "$name ${elevation}m",
                    labelPaint,
                    halfWidth,
                    TextUtils.TruncateAt.END,
                ).toString()
                // Alignment changes per side, so it is set before every draw.
                labelPaint.textAlign = Paint.Align.RIGHT
                canvas.drawText(
                    text,
                    centerX - e_2.e(this, 14f),
                    y + e_2.e(this, 4f),
                    labelPaint,
                )
            } else {
                canvas.drawRect(
                    centerX,
                    y - e_2.e(this, 0.5f),
                    centerX + e_2.e(this, 12f),
                    y + e_2.e(this, 0.5f),
                    paint,
                )
                val text = TextUtils.ellipsize(
                    "${elevation}m $name",
                    labelPaint,
                    halfWidth,
                    TextUtils.TruncateAt.END,
                ).toString()
                labelPaint.textAlign = Paint.Align.LEFT
                canvas.drawText(
                    text,
                    centerX + e_2.e(this, 14f),
                    y + e_2.e(this, 4f),
                    labelPaint,
                )
            }
        }
        // Leaves the shared label paint non-bold after the loop.
        labelPaint.isFakeBoldText = false
    }
}
