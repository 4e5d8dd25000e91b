/*
 * Acts as a one-argument callback whose branch is chosen by kind. Kind 0 gives a LineLayer round
 * caps and joins and a line-gradient coloured by altitude, built from the fragment's points and
 * cumulative distances. Any other kind flies the map camera to a target's center and zoom with
 * bearing and pitch reset to zero. Both branches read their state from the Hiking3DFragment passed
 * in.
 */
package app.trail

import com.mapbox.bindgen.Value
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxStyleException
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.flyTo
import map.layers.LineLayer
import style.StyleProperty
import java.util.Locale

class RouteLineStyler(private val route: Hiking3DFragment, private val kind: Int) :
    (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        when (kind) {
            0 -> (o as LineLayer).apply {
                setLineWidth(4.0)
                setProperty(StyleProperty("line-cap", LineCap.ROUND.value))
                setProperty(StyleProperty("line-join", LineJoin.ROUND.value))
                val points = route.points
                val distances = route.cumulativeDistances
                // A non-positive total falls back to the last cumulative distance; if that is also
                // missing or not positive, the value is null and the solid colour is used.
                val totalDistance = route.totalDistance
                    .takeIf { it > 0.0 }
                    ?: distances.lastOrNull()?.takeIf { it > 0.0 }
                // The solid colour covers fewer than two points, distances not matching points one
                // to one, or no usable length; this check also keeps the distances[index] lookups
                // below in range.
                val gradientJson = if (points.size < 2 || distances.size != points.size || totalDistance == null) {
                    "[\"rgba\",100,149,237,1]"
                } else {
                    // -99999.0 marks a point without altitude
                    val eleMin = points.filter { it.elevation != -99999.0 }.minOfOrNull { it.elevation } ?: 0.0
                    // With no altitude anywhere, the range is 0 to 1 and every point resolves to
                    // eleMin, so the whole line is blue.
                    val eleMax = points.filter { it.elevation != -99999.0 }.maxOfOrNull { it.elevation } ?: (eleMin + 1.0)
                    val sampleIndices =
                        if (points.size > 120) {
                            // Keep the ends and the altitude extremes, then sample evenly by distance
                            val picked = mutableSetOf(0, points.lastIndex)
                            val indexedPoints = points.indices.filter { points[it].elevation != -99999.0 }
                            indexedPoints.minByOrNull { points[it].elevation }?.let { picked.add(it) }
                            indexedPoints.maxByOrNull { points[it].elevation }?.let { picked.add(it) }
                            val reservedPoints = picked.size
                            // Reserved indices count against a budget of 120: with both ends and
                            // distinct extremes, 4 are reserved and 116 targets remain; since the
                            // set drops duplicates, the result never exceeds 120.
                            val desiredPoints = (120 - reservedPoints).coerceAtLeast(2)
                            for (i in 0 until desiredPoints) {
                                // Targets are evenly spaced from 0 to the full length, e.g. total
                                // 1000 and 116 targets gives i = 58 at 1000 * 58 / 115 ≈ 504.3.
                                val targetDistance = totalDistance * i / (desiredPoints - 1)
                                // Binary search for the point closest to the target distance
                                var low = 0
                                var high = distances.size - 1
                                // Lower-bound search, which assumes distances never decrease: it
                                // stops at the first index whose distance is at least the target,
                                // or at the last index if none is.
                                while (low < high) {
                                    val mid = (low + high) ushr 1
                                    if (distances[mid] < targetDistance) {
                                        low = mid + 1
                                    } else {
                                        high = mid
                                    }
                                }
                                val nearestIndex =
                                    if (low > 0 && targetDistance - distances[low - 1] <= distances[low] - targetDistance) {
                                        low - 1
                                    } else {
                                        low
                                    }
                                picked.add(nearestIndex)
                            }
                            // Sorting puts the set back in route order so that progress rises
                            // along the stops.
                            picked.sorted()
                        } else {
                            points.indices.sorted()
                        }
                    val stops = mutableListOf<String>()
                    var lastProgress = -1.0
                    sampleIndices.forEach { index ->
                        val progress = (distances[index] / totalDistance).coerceIn(0.0, 1.0)
                        // Interpolate stops need strictly ascending inputs, so repeated cumulative
                        // distances or clamped values are dropped.
                        if (progress <= lastProgress) return@forEach
                        lastProgress = progress
                        // A point without altitude is coloured as the lowest altitude.
                        val altitude = points[index].elevation.let { if (it == -99999.0) eleMin else it }
                        // Example: t = 0.25 gives (0, 100, 127) and t = 0.75 gives (127, 100, 0);
                        // a flat route uses t = 0.5, which is pure green.
                        val t = if (eleMax - eleMin <= 0.0) 0.5 else ((altitude - eleMin) / (eleMax - eleMin)).coerceIn(0.0, 1.0)
                        // Blue to green for the lower half, green to red for the upper half
                        val (r, g, b) = when {
                            t < 0.5 ->
                                Triple(0, (200 * (t * 2)).toInt(), (255 * (1 - t * 2)).toInt())
                            else ->
                                Triple(((t - 0.5) * 2 * 255).toInt(), (200 * (1 - (t - 0.5) * 2)).toInt(), 0)
                        }
                        // Locale.US keeps a dot as the decimal separator so the JSON stays valid.
                        stops += ",${String.format(Locale.US, "%.4f", progress)},[\"rgba\",$r,$g,$b,1]"
                    }
                    // A single stop cannot form an interpolation, so the solid colour is used
                    // instead.
                    if (stops.size < 2) {
                        "[\"rgba\",100,149,237,1]"
                    } else {
                        "[\"interpolate\",[\"linear\"],[\"line-progress\"]${stops.joinToString("")}]"
                    }
                }
                // A parse error is rethrown as a MapboxStyleException, so the gradient is never
                // left half-set.
                val expected = Value.fromJson(gradientJson)
                expected?.error?.let { throw MapboxStyleException(it) }
                // A missing parsed value, or a null conversion result, also ends in an exception
                // instead of setting the property.
                val gradientExpr = expected?.value?.let { com.bumptech.glide.f_2.K(it) }
                    ?: throw MapboxStyleException("Plugin is not added to Style yet.")
                setProperty(StyleProperty("line-gradient", gradientExpr))
            }
            else -> {
                val target = o as CameraOptions
                // The flight runs only when both cameraAnimator and mapboxMap are non-null;
                // otherwise nothing happens.
                route.cameraAnimator?.let {
                    route.mapboxMap?.let { map ->
                        map.flyTo(
                            CameraOptions.Builder()
                                .center(target.center)
                                .zoom(target.zoom)
                                .bearing(0.0)
                                .pitch(0.0)
                                .build(), MapAnimationOptions.Builder().duration(2000L).build()
                        )
                    }
                }
            }
        }
        return Unit
    }
}
