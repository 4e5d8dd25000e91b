/*
 * Loads drawables through AppCompat, so vector drawables work on older API levels. It also builds
 * a trail's per-point distance and altitude samples from its coordinates.
 */
package app.sdk

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import app.model.Trail
import app.track.AltitudeSample

object DrawableUtils {
    /** The drawable [id] (vector drawables included), or null when it cannot be loaded. */
    @JvmStatic
    fun getDrawable(context: Context, id: Int): Drawable? = AppCompatResources.getDrawable(context, id)

    /**
     * Fills the trail's per-point samples (distance from the first point, altitude) that the
     * editor and charts read; with [keepExisting], samples already matching the points stay.
     */
    @JvmStatic
    fun processTrail(trail: Trail, keepExisting: Boolean) {
        // Only the count is compared. Samples are kept whenever their number equals the number of
        // points.
        if (keepExisting && trail.trackPointsInfo.size == trail.coordinates.size) return
        val samples = ArrayList<AltitudeSample>(trail.coordinates.size)
        // The distance runs on along the points. For example, legs of 40 and 60 m give samples at
        // 0, 40 and 100.
        var distance = 0.0
        trail.coordinates.forEachIndexed { index, point ->
            if (index > 0) distance += trail.coordinates[index - 1].toLocation().distanceTo(point.toLocation())
            // Altitude is copied as stored, so any marker value for an unknown altitude passes
            // through unchanged.
            samples.add(AltitudeSample(distance, point.altitude))
        }
        // The list is replaced whole, never edited in place.
        trail.trackPointsInfo = samples
    }
}
