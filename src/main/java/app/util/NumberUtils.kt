/*
 * Numeric helpers: a WGS-84 to GCJ-02 shift, decimal rounding, and a forwarder to ViewBindings'
 * child lookup.
 */
package app.util

import app.model.GeoPoint
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object NumberUtils {
    private const val A = 6378245.0
    private const val EE = 0.00669342162296594323

    /**
     * A WGS-84 point shifted into the GCJ-02 system that the mainland map tiles use (cordSys 1);
     * altitude and time are kept. Outside the mainland's box the system is the same: the point is kept.
     */
    @JvmStatic
    fun convertCoordinate(p: GeoPoint): GeoPoint {
        // A point outside CoordinateRegion comes back as the same object, untouched.
        if (!app.geo.CoordinateRegion.contains(p.latitude, p.longitude)) return p
        // The offset formulas work in degrees measured from 105°E, 35°N.
        val x = p.longitude - 105.0
        val y = p.latitude - 35.0
        // dLat and dLon come out as distances in the same unit as A; the scaling below turns them
        // into degrees.
        var dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x)) +
            (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0 +
            (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0 +
            (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0
        var dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x)) +
            (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0 +
            (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0 +
            (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
        val radLat = p.latitude / 180.0 * PI
        val magic = 1 - EE * sin(radLat) * sin(radLat)
        val sqrtMagic = sqrt(magic)
        // Divides by the meridian's radius of curvature at this latitude, A(1−EE)/magic^1.5, to
        // get degrees of latitude.
        dLat = dLat * 180.0 / (A * (1 - EE) / (magic * sqrtMagic) * PI)
        // Divides by the radius of the parallel, A/√magic·cos(lat), so the same distance gives
        // more degrees of longitude farther from the equator.
        dLon = dLon * 180.0 / (A / sqrtMagic * cos(radLat) * PI)
        // copy keeps altitude, time and every other field; only latitude and longitude change.
        return p.copy(latitude = p.latitude + dLat, longitude = p.longitude + dLon)
    }

    /** [value] rounded half up to [digits] decimal places. */
    @JvmStatic
    fun roundTo(value: Double, digits: Int): Double {
        val factor = Math.pow(10.0, digits.toDouble())
        // For example, 1.2345 with 2 digits is 123.45, which rounds to 123 and gives 1.23.
        // Math.round rounds .5 toward positive infinity, so −0.125 becomes −0.12. A decimal half
        // stored just below .5 in binary rounds down.
        return Math.round(value * factor) / factor
    }

    /** The descendant of [view] with [id], or null (the check a view binding makes for each child). */
    @JvmStatic
    fun findChildViewById(view: android.view.View, id: Int): android.view.View? = androidx.viewbinding.ViewBindings.findChildViewById(view, id)
}
