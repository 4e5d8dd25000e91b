package app.map

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** The compass drawn over the map; its [controller] turns the camera back to north on a click. */
class CompassView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : AppCompatImageView(context, attrs, defStyleAttr) {
    var controller: CompassController? = null

    fun setCompassImage(drawable: Drawable) = setImageDrawable(drawable)

    fun setCompassAlpha(alpha: Float) {
        this.alpha = alpha
    }
}
