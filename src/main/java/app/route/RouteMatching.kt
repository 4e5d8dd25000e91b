/*
 * Measures positions along a trail for navigation. prepareForNavigation builds running distance,
 * ascent and descent arrays for each trail and caches them with weak keys. segmentStats then
 * answers any from-to query by subtracting two entries. matchRoute does not use the cache: it
 * projects the current position onto each route segment in a flat local frame and keeps the
 * segment with the best score.
 */
package app.route

import app.match.MatchResult
import app.model.GeoPoint
import app.model.Trail
import java.util.WeakHashMap
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max

/** Running distance, ascent and descent from the first point of a route, per point, in the direction it is followed. */
private class RouteProfile(val distance: DoubleArray, val ascent: DoubleArray, val descent: DoubleArray)

/**
 * Weak keys let a profile go once its trail is no longer reachable. WeakHashMap is not
 * thread-safe, so every access locks it.
 */
private val profiles = WeakHashMap<Trail, RouteProfile>()

/** Works out the trail's running distance and climb in the direction it is followed ([reverse]: from its end), for segmentStats. */
fun Trail.prepareForNavigation(reverse: Boolean) {
    /**
     * asReversed is a view, not a copy, so with reverse true index 0 is the trail's last point.
     */
    val points = if (reverse) coordinates.asReversed() else coordinates
    val distance = DoubleArray(points.size)
    val ascent = DoubleArray(points.size)
    val descent = DoubleArray(points.size)
    for (i in 1 until points.size) {
        // Index 0 stays 0, so each entry is the metres covered from the start. For example, legs
        // of 100 and 50 m give 0, 100 and 150.
        distance[i] = distance[i - 1] + points[i - 1].toLocation().distanceTo(points[i].toLocation())
        // -99999.0 marks an unknown altitude, which adds no climb.
        val known = points[i].altitude != -99999.0 && points[i - 1].altitude != -99999.0
        // For example, altitudes 500 then 520 add 20 to ascent, and 520 then 505 add 15 to
        // descent.
        val climb = if (known) points[i].altitude - points[i - 1].altitude else 0.0
        ascent[i] = ascent[i - 1] + max(climb, 0.0)
        descent[i] = descent[i - 1] + max(-climb, 0.0)
    }
    /**
     * Replaces any earlier profile, so the direction of the last call holds for every later
     * segmentStats call.
     */
    synchronized(profiles) { profiles[this] = RouteProfile(distance, ascent, descent) }
}

/** Distance, ascent and descent from route point [from] to [to] (indexes in the direction prepared), zero when [to] is not ahead. */
fun Trail.segmentStats(from: Int, to: Int): Triple<Double, Double, Double> {
    // When no profile was prepared, the forward direction is assumed.
    val profile = synchronized(profiles) { profiles[this] } ?: run {
        prepareForNavigation(false)
        synchronized(profiles) { profiles[this]!! }
    }
    val last = profile.distance.lastIndex
    // An empty trail, or a to at or before from, gives all zeros.
    if (last < 0 || to <= from) return Triple(0.0, 0.0, 0.0)
    // Indexes are clamped, so a to past the end reads the last point. For example, from 2 and to
    // 99 on 10 points measure points 2 to 9.
    val a = from.coerceIn(0, last)
    val b = to.coerceIn(0, last)
    return Triple(profile.distance[b] - profile.distance[a], profile.ascent[b] - profile.ascent[a], profile.descent[b] - profile.descent[a])
}

/**
 * Where [position] lies on the route [points]: on the nearest segment, measured in flat metres around
 * the position. A segment running against the way the [recent] points move, or lying behind the
 * point matched before ([hint]), counts 20 m farther, so a route walked out and back is matched on
 * the right leg. arrival is the index of the segment's first point.
 */
fun Trail.Companion.matchRoute(points: List<GeoPoint>, position: GeoPoint, recent: List<GeoPoint>, hint: Int?): MatchResult? {
    if (points.isEmpty()) return null
    // Flat approximation around the position. A degree of longitude shrinks with cos(latitude), to
    // about 55660 m at 60°.
    val metresPerLon = 111320.0 * cos(Math.toRadians(position.latitude))
    // The position sits at the origin, so a point's distance from it is hypot(x, y).
    fun x(p: GeoPoint) = (p.longitude - position.longitude) * metresPerLon
    fun y(p: GeoPoint) = (p.latitude - position.latitude) * 110540.0
    // source only records whether a hint was given.
    val source = if (hint == null) "Nearest" else "AfterHint"
    // A single point makes no segment, so its plain distance is returned with arrival 0.
    if (points.size == 1) return MatchResult(hypot(x(points[0]), y(points[0])), 0, source)
    // The heading is the net move from the oldest to the newest recent point. With fewer than two
    // points it is zero, and no segment gets the direction penalty.
    val headingX = if (recent.size >= 2) x(recent.last()) - x(recent.first()) else 0.0
    val headingY = if (recent.size >= 2) y(recent.last()) - y(recent.first()) else 0.0
    var best: MatchResult? = null
    var bestScore = Double.MAX_VALUE
    for (i in 0 until points.size - 1) {
        val ax = x(points[i])
        val ay = y(points[i])
        val dx = x(points[i + 1]) - ax
        val dy = y(points[i + 1]) - ay
        val length2 = dx * dx + dy * dy
        // t projects the origin onto the segment and is clamped so the nearest point stays between
        // the ends. A zero-length segment uses its start. For example, from (-10, 5) to (10, 5)
        // gives t 0.5 and distance 5.
        val t = if (length2 == 0.0) 0.0 else ((-ax * dx - ay * dy) / length2).coerceIn(0.0, 1.0)
        val distance = hypot(ax + t * dx, ay + t * dy)
        var score = distance
        // A negative dot product means the segment points more than 90° away from the heading.
        if (headingX * dx + headingY * dy < 0) score += 20.0
        // Penalties add up, so a segment that is both reversed and behind the hint costs 40 m
        // more. For example, a reversed segment 5 m away scores 25 and loses to a forward one 15 m
        // away.
        if (hint != null && i < hint) score += 20.0
        // Strict less-than keeps the earliest segment on a tie. The distance returned is the raw
        // one, without penalties.
        if (score < bestScore) {
            bestScore = score
            best = MatchResult(distance, i, source)
        }
    }
    return best
}
