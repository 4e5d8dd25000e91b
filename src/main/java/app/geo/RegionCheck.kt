package app.geo

/**
 * Finer test than [CoordinateRegion]'s box for the offset-coordinate region: a point is inside when
 * one of the [bounds] rectangles holds it and none of the excluded ones does.
 */
class RegionCheck private constructor() {
    /** Rectangles as north, west, south, east in degrees. */
    val bounds = listOf(
        doubleArrayOf(49.2204, 79.4462, 42.8899, 96.3330),
        doubleArrayOf(54.1415, 109.6872, 39.3742, 135.0002),
        doubleArrayOf(42.8899, 73.1246, 29.5297, 124.1437),
        doubleArrayOf(29.5297, 82.9684, 26.7186, 97.0352),
        doubleArrayOf(29.5297, 97.0253, 20.4140, 124.3676),
        doubleArrayOf(20.4140, 107.9750, 17.8710, 111.6800)
    )
    private val excluded = listOf(
        doubleArrayOf(25.3980, 119.9214, 21.7855, 122.4979),
        doubleArrayOf(22.8562, 101.8652, 20.1468, 106.6654),
        doubleArrayOf(21.5423, 106.4525, 20.4873, 108.0516),
        doubleArrayOf(55.8175, 109.0323, 50.3252, 119.1277),
        doubleArrayOf(55.8175, 127.4568, 49.5579, 137.0227),
        doubleArrayOf(44.8922, 131.2662, 42.5692, 137.0227)
    )

    fun isInside(latitude: Double, longitude: Double): Boolean =
        bounds.any { contains(it, latitude, longitude) } && excluded.none { contains(it, latitude, longitude) }

    private fun contains(r: DoubleArray, latitude: Double, longitude: Double) =
        latitude <= r[0] && latitude >= r[2] && longitude >= r[1] && longitude <= r[3]

    companion object {
        @JvmField
        val instance = RegionCheck()
    }
}
