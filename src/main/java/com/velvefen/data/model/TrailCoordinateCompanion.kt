package com.velvefen.data.model

import kotlinx.serialization.KSerializer
import app.model.GeoPoint

/** A trail coordinate is the app's GeoPoint; this object is its companion's body. */
typealias TrailCoordinate = GeoPoint

object `TrailCoordinate$Companion` {

    // Returns cumulative distances along the track paired with the altitude at each point.
    @JvmStatic
    fun fromCoordinates(coordinates: List<GeoPoint>): Pair<List<Double>, List<Double>> {
        // Empty input gives two empty lists. Otherwise both lists have exactly one entry per
        // coordinate.
        if (coordinates.isEmpty()) return Pair(emptyList(), emptyList())

        val distances = mutableListOf<Double>()
        val altitudes = mutableListOf<Double>()

        var totalDist = 0.0
        // The first point sits at distance 0.
        distances.add(0.0)
        altitudes.add(coordinates.first().altitude)

        for (i in 1 until coordinates.size) {
            val curr = coordinates[i]
            val prev = coordinates[i - 1]
            // distanceTo returns meters as a Float, so the running total is in meters. For
            // example, three points 100 m apart give [0.0, 100.0, 200.0].
            totalDist += prev.toLocation().distanceTo(curr.toLocation()).toDouble()
            distances.add(totalDist)
            altitudes.add(curr.altitude)
        }

        return Pair(distances, altitudes)
    }

    fun serializer(): KSerializer<GeoPoint> = TrailCoordinateSerializer
}
