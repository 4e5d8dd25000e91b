package app.gpx

import app.model.Trail
import app.util.TrailMath

/** GPX 1.1 export of a trail (its track points, or its raw source points): TrailMath's, under the name its callers use. */
object GpxExporter {
    fun buildGpx(trail: Trail, useTrace: Boolean): String = TrailMath.buildGpx(trail, useTrace)
}
