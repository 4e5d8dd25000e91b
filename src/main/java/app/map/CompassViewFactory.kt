/*
 * Builds the map's compass view in code. It sets the compass image when the drawable resource
 * resolves to non-null, makes the view square from one dimension resource and attaches a content
 * description. Clicks go to ClickHandler kind 0 with the view itself as target, so a click resets
 * the bearing once a controller is attached.
 */
package app.map

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout

object CompassViewFactory : (Context) -> CompassView {

    override fun invoke(context: Context): CompassView {
        val compassView = CompassView(context, null as AttributeSet?, 0)
        val resources: Resources = compassView.getResources()
        val a = app.res.ResourceHelper.tempValue
        val drawable: Drawable? = resources.getDrawable(2131165514, null as Resources.Theme?)
        if (drawable != null) {
            compassView.setCompassImage(drawable)
        }
        val dimensionPixelSize = compassView.getResources().getDimensionPixelSize(2131099755)
        compassView.setLayoutParams(FrameLayout.LayoutParams(dimensionPixelSize, dimensionPixelSize))
        compassView.setOnClickListener(ClickHandler(0, compassView))
        compassView.setContentDescription(context.getString(2131755720))
        return compassView
    }
}
