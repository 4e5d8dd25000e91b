/*
 * Plots one altitude on a fixed 0–9000 m scale as a point on the diagonal of a rounded panel,
 * running from bottom-left for 0 m to top-right for 9000 m, with reference peaks marked along the
 * same line. setMaxAltitude stores the value and requests a redraw, and onDraw rebuilds all
 * geometry from the current size. One Paint and one TextPaint serve every step, so each step sets
 * or clears the shader, dash effect, style and colour it needs, and the drawing order decides what
 * lies on top.
 */
package app.trail2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.text.TextPaint
import android.view.View
import com.bumptech.glide.e_2
import java.util.Locale
import kotlin.math.max
import kotlin.math.sqrt

class AltitudeChartView(context: Context) : View(context, null) {

    /**
     * Never negative when set through setMaxAltitude; at the default 0 the point sits at the
     * grid's bottom-left corner.
     */
    private var maxAltitude: Int = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val accentColor = Color.rgb(55, 210, 232)

    /**
     * Picked once at construction: a default language starting with "zh" selects the first list,
     * and any other language selects the second. Both lists rise in altitude and end at 8848,
     * below 9000, so each marker falls inside the grid.
     */
    private val peaks: List<PeakRef> = if (Locale.getDefault().language.startsWith("zh")) {
        listOf(
            PeakRef("香山", 557),
            PeakRef("黄山", 1864),
            PeakRef("峨眉山", 3099),
            PeakRef("太白山", 3771),
            PeakRef("珠峰大本营", 5200),
            PeakRef("幺妹峰", 6250),
            PeakRef("贡嘎山", 7550),
            PeakRef("珠穆朗玛峰", 8848)
        )
    } else {
        listOf(
            PeakRef("Gibraltar", 426),
            PeakRef("Ben Nevis", 1345),
            PeakRef("Mt. Fuji", 3776),
            PeakRef("Matterhorn", 4478),
            PeakRef("Ararat", 5137),
            PeakRef("Aconcagua", 6961),
            PeakRef("Gongga", 7550),
            PeakRef("Everest", 8848)
        )
    }

    /**
     * Negative input is stored as 0.
     */
    fun setMaxAltitude(value: Int) {
        maxAltitude = maxOf(0, value)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val padding = e_2.e(this, 12f)
        val chartArea = RectF(
            padding, padding,
            width - padding, height - padding
        )

        // Background gradient
        paint.shader = LinearGradient(
            0f, chartArea.bottom,
            0f, chartArea.top,
            Color.rgb(2, 20, 40),
            Color.rgb(26, 87, 153),
            Shader.TileMode.CLAMP
        )
        canvas.drawRoundRect(
            chartArea,
            e_2.e(this, 14f),
            e_2.e(this, 14f),
            paint
        )
        // Cleared so that later drawing uses plain colours instead of the gradient.
        paint.shader = null

        // Inner grid
        val gridArea = RectF(
            chartArea.left + e_2.e(this, 12f),
            chartArea.top + e_2.e(this, 14f),
            chartArea.right - e_2.e(this, 12f),
            chartArea.bottom - e_2.e(this, 14f)
        )

        // Positions for a fraction of the 9000 m scale
        fun x(ratio: Float) =
            gridArea.left + gridArea.width() * ratio

        // x and y take the same fraction, so every plotted point lies on the bottom-left to
        // top-right diagonal; a fraction of 0.5 gives the grid centre.
        fun y(ratio: Float) =
            gridArea.bottom - gridArea.height() * ratio

        // Set back to STROKE because the previous draw ends with FILL.
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = e_2.e(this, 1f)
        paint.color = Color.argb(18, 255, 255, 255)
        // Vertical lines at 2000–8000 m; on a 900-wide grid, 4000 m lands 400 from the left edge.
        listOf(2000, 4000, 6000, 8000).forEach { altitude ->
            val px = gridArea.left + gridArea.width() * altitude / 9000f
            canvas.drawLine(px, gridArea.top, px, gridArea.bottom, paint)
        }

        // Baseline / slope
        paint.apply {
            pathEffect = DashPathEffect(
                floatArrayOf(
                    e_2.e(this@AltitudeChartView, 4f),
                    e_2.e(this@AltitudeChartView, 6f)
                ),
                0f
            )
            color = Color.argb(42, 255, 255, 255)
        }

        canvas.drawLine(
            gridArea.left,
            gridArea.bottom,
            gridArea.right,
            gridArea.top,
            paint
        )

        // Removed so the accent segment drawn over the dashed full-scale diagonal is solid.
        paint.pathEffect = null

        // Current value point
        val ratio = minOf(1f, maxAltitude / 9000f)
        // Values above 9000 are capped at ratio 1, which pins the point to the top-right corner
        // while the label still shows the real number.
        val px = x(ratio)
        val py = y(ratio)

        paint.apply {
            strokeWidth = e_2.e(this@AltitudeChartView, 2f)
            color = accentColor
        }

        canvas.drawLine(
            gridArea.left,
            gridArea.bottom,
            px,
            py,
            paint
        )

        // Peak markers
        val direction = gridArea.width() * gridArea.width() +
                gridArea.height() * gridArea.height()
        val directionLength = sqrt(direction)

        // Unit vector at right angles to the diagonal, pointing up and to the left; for a 300×150
        // grid it is about (−0.447, −0.894).
        val dx = -gridArea.height() / directionLength
        val dy = -gridArea.width() / directionLength

        textPaint.textSize = e_2.y(this, 8f)

        peaks.forEachIndexed { index, peak ->
            val pr = peak.altitude / 9000f
            val peakX = x(pr)
            val peakY = y(pr)

            // Inclusive: a peak equal to the current altitude counts as reached.
            val passed = peak.altitude <= maxAltitude

            paint.style = Paint.Style.FILL
            paint.color = if (passed) {
                accentColor
            } else {
                Color.argb(120, 160, 160, 160)
            }

            canvas.drawCircle(
                peakX,
                peakY,
                e_2.e(this, if (passed) 3f else 2.5f),
                paint
            )

            val offset = e_2.e(this, 18f)
            // Tests the lower-right label position (−dx is positive) against the right edge less a
            // margin.
            val left = peakX - dx * offset >
                    gridArea.right - e_2.e(this, 20f)
            // Even indices always go upper-left; odd ones go lower-right unless that would cross
            // the edge, so consecutive labels alternate sides.
            val turnLeft = index % 2 == 0 || left
            val textSign = if (turnLeft) 1f else -1f

            val labelX = peakX + textSign * dx * offset
            val labelY = peakY + textSign * dy * offset

            textPaint.apply {
                color = if (passed) Color.WHITE else Color.argb(150, 180, 180, 180)
                // The alignment makes the text run away from the line on either side.
                textAlign = if (turnLeft) Paint.Align.RIGHT else Paint.Align.LEFT
            }

            canvas.drawText(
                peak.name,
                labelX,
                labelY,
                textPaint
            )

            textPaint.apply {
                color = if (passed) {
                    Color.argb(210, 55, 210, 232)
                } else {
                    Color.argb(130, 180, 180, 180)
                }
            }

            canvas.drawText(
                "${peak.altitude}m",
                labelX,
                labelY + e_2.e(this, 10f),
                textPaint
            )
        }

        // Current altitude point
        paint.style = Paint.Style.FILL
        // The halo is drawn first and the solid dot over it; both come after the peaks, so the
        // current point covers any marker beneath it.
        paint.color = Color.argb(55, 55, 210, 232)
        canvas.drawCircle(
            px,
            py,
            e_2.e(this, 11f),
            paint
        )
        paint.color = accentColor
        canvas.drawCircle(
            px,
            py,
            e_2.e(this, 4f),
            paint
        )

        textPaint.apply {
            textSize = e_2.y(this@AltitudeChartView, 10f)
            textAlign = Paint.Align.CENTER
            color = Color.WHITE
            isFakeBoldText = true
        }

        // max keeps the label below the grid top plus a margin when the point is near the top.
        val labelY = max(
            py - e_2.e(this, 18f),
            gridArea.top + e_2.e(this, 10f)
        )
        canvas.drawText(
            "${maxAltitude}m",
            px,
            labelY,
            textPaint
        )

        // Reset because both paints are reused on the next draw.
        textPaint.isFakeBoldText = false
        paint.style = Paint.Style.FILL
    }
}
