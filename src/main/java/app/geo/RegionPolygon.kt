package app.geo

/**
 * The offset-coordinate region's outline (mainland coast and borders, and Hainan), coarse to some
 * ten kilometres; Hong Kong, Macau and Taiwan lie outside. Points are longitude, latitude pairs.
 */
class RegionPolygon private constructor(private val rings: List<DoubleArray>) {

    /** Whether the point lies inside one of the rings (even-odd ray test). */
    fun contains(latitude: Double, longitude: Double): Boolean = rings.any { ring ->
        var inside = false
        var j = ring.size - 2
        for (i in 0 until ring.size step 2) {
            val (xi, yi, xj, yj) = listOf(ring[i], ring[i + 1], ring[j], ring[j + 1])
            if ((yi > latitude) != (yj > latitude) && longitude < (xj - xi) * (latitude - yi) / (yj - yi) + xi) inside = !inside
            j = i
        }
        inside
    }

    companion object {
        val instance = RegionPolygon(listOf(
            doubleArrayOf(
                73.6, 39.4, 76.0, 40.9, 80.2, 42.2, 80.7, 45.0, 82.5, 45.3, 83.0, 47.2, 85.5, 47.0, 87.3, 49.1,
                90.0, 47.8, 95.3, 44.2, 96.4, 42.7, 100.8, 42.6, 105.0, 41.6, 110.4, 42.7, 111.9, 43.7, 116.0, 45.7,
                119.7, 47.0, 115.6, 47.9, 117.3, 49.6, 119.9, 53.3, 123.6, 53.5, 126.0, 52.8, 127.5, 49.8, 130.6, 48.9,
                134.7, 48.3, 133.1, 45.1, 131.1, 42.9, 128.1, 42.0, 124.3, 39.9, 121.2, 38.7, 117.7, 39.0, 118.9, 37.8,
                122.7, 37.4, 119.2, 34.7, 121.9, 31.7, 122.0, 29.9, 119.6, 25.4, 117.0, 23.6, 114.3, 22.6, 114.0, 22.55,
                113.6, 22.35, 110.5, 21.2, 108.0, 21.5, 106.7, 22.8, 105.3, 23.3, 103.0, 22.5, 101.7, 21.1, 99.2, 22.1,
                98.7, 24.1, 98.7, 27.5, 96.0, 29.4, 92.0, 27.8, 88.9, 27.3, 86.0, 27.9, 81.1, 30.0, 78.7, 32.6,
                77.8, 35.5, 74.9, 37.2,
            ),
            doubleArrayOf(108.6, 18.2, 111.0, 18.2, 111.0, 20.1, 110.0, 20.2, 108.6, 19.5),
        ))
    }
}
