package app.geo

/**
 * The region whose maps use the offset (GCJ-02) coordinate system: a track starting inside it is
 * stored with cordSys 1.
 */
object CoordinateRegion {
    fun contains(latitude: Double, longitude: Double): Boolean =
        longitude in 72.004..137.8347 && latitude in 0.8293..55.8271
}
