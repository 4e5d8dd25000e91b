/*
 * Draws a rounded card with a 4x4 grid and plots each visited city as a dot with its name.
 * Positions come from the city's longitude and latitude. Assigning cities triggers a redraw, and
 * onDraw reuses one Paint, switching its style and colour between steps.
 */
package app.trail2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.view.View
import app.model.VisitedCity
import com.bumptech.glide.d_2
import com.bumptech.glide.e_2

class ChartView(context: Context) : View(context, null) {
  val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  val labelPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
  /**
   * invalidate schedules onDraw, so a new list appears without any other call.
   */
  var cities: List<VisitedCity> = emptyList()
    set(value) {
      field = value
      invalidate()
    }
  val accentColor = Color.rgb(46, 166, 82)

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    // Covers the whole view and is used as the background card.
    val bounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
    fillPaint.color = Color.rgb(236, 245, 239)
    canvas.drawRoundRect(bounds, e_2.e(this, 14f), e_2.e(this, 14f), fillPaint)
    // The grid is stroked. Style is switched back to FILL before the dots are drawn, otherwise the
    // circles would render as rings.
    fillPaint.style = Paint.Style.STROKE
    fillPaint.strokeWidth = e_2.e(this, 1f)
    fillPaint.color = Color.argb(80, 46, 166, 82)
    // Indexes 1..3 give three lines each way, at quarters of the width and height, for example x =
    // 75, 150 and 225 on a 300-pixel-wide view.
    for (verticalIndex in 1 until 4) {
      val verticalX = width * verticalIndex / 4f
      canvas.drawLine(verticalX, e_2.e(this, 10f), verticalX, height - e_2.e(this, 10f), fillPaint)
      val horizontalY = height * verticalIndex / 4f
      canvas.drawLine(e_2.e(this, 10f), horizontalY, width - e_2.e(this, 10f), horizontalY, fillPaint)
    }
    fillPaint.style = Paint.Style.FILL
    labelPaint.textSize = e_2.y(this, 10f)
    labelPaint.color = context.getColor(R.color.text_primary)
    labelPaint.textAlign = Paint.Align.CENTER
    for (city in cities) {
      // Cities without at least two coordinates are skipped instead of failing on the index.
      if (city.loc.size < 2) continue
      // loc is read as [longitude, latitude]. A non-Number entry throws ClassCastException.
      val longitude = (city.loc[0] as Number).toDouble().toFloat()
      val latitude = (city.loc[1] as Number).toDouble().toFloat()
      // Longitude 73..135 and latitude 18..54 are mapped into the padded view area
      val x = e_2.e(this, 14f) + (d_2.g((longitude - 73f) / 62f) * (width - e_2.e(this, 28f)))
      // The fraction is subtracted from 1 so that larger latitudes land nearer the top.
      val y = e_2.e(this, 14f) + ((1f - d_2.g((latitude - 18f) / 36f)) * (height - e_2.e(this, 28f)))
      fillPaint.color = Color.argb(45, 46, 166, 82)
      canvas.drawCircle(x, y, e_2.e(this, 11f), fillPaint)
      fillPaint.color = accentColor
      canvas.drawCircle(x, y, e_2.e(this, 4f), fillPaint)
      // The label sits above the dot, but its baseline is kept from rising above the top padding.
      canvas.drawText(city.name, x, (y - e_2.e(this, 12f)).coerceAtLeast(e_2.e(this, 12f)), labelPaint)
    }
    fillPaint.style = Paint.Style.FILL
  }
}
