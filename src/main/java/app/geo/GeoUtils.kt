package app.geo

object GeoUtils {
    /** Whether the point lies within China's bounding box (73.66°E–135.05°E, 3.86°N–53.55°N). */
    fun isInChina(lat: Double, lng: Double): Boolean = lat in 3.86..53.55 && lng in 73.66..135.05
}
