package app.geo

/**
 * Which points inside China's bounding box take the mainland map offset: Taiwan, Hong Kong and
 * Macau (rough boxes) keep plain WGS-84 coordinates.
 */
object RegionIndex {
    // south, north, west, east
    private val plainZones = listOf(
        doubleArrayOf(21.8, 25.4, 119.3, 122.1),
        doubleArrayOf(22.13, 22.57, 113.82, 114.45),
        doubleArrayOf(22.10, 22.22, 113.52, 113.61),
    )

    fun contains(lat: Double, lng: Double): Boolean =
        plainZones.none { lat >= it[0] && lat <= it[1] && lng >= it[2] && lng <= it[3] }
}
