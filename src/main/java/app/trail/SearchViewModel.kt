/*
 * Keeps the state of a route being planned and publishes it as LiveData. Legs between waypoints
 * come either from a directions web service or as straight lines. addSegment and appendSegment
 * mark the state as loading, get a leg in viewModelScope and then fold it into whatever state is
 * current at that point; fetchDirections caches legs by their ends and profile. Every published
 * state passes through withDerivedFlags, which recomputes total distance, estimated time and the
 * action flags. buildTrail turns the plan into a Trail with densified points, interpolated
 * elevations and timestamps spread to fill the estimated time.
 */
package app.trail

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.http.HttpClient
import app.res.StringResources
import location.TrackStatistics
import com.mapbox.geojson.Point
import app.model.ActivityType
import app.model.GeoPoint
import app.model.Trail
import java.net.URLEncoder
import java.util.Date
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class SearchViewModel : ViewModel() {

    /**
     * Unknown keys are ignored, so a directions reply only needs routes, geometry, coordinates and
     * optionally distance.
     */
    internal val json = Json { ignoreUnknownKeys = true }
    private val store = HttpClient()
    /**
     * This token is URL-encoded and appended to every directions request.
     */
    private val accessToken = com.bumptech.glide.f_2.p().d()
    /**
     * withDerivedFlags reads this list here: canRedo is true while it holds entries and nothing is
     * loading.
     */
    val redoStack = arrayListOf<HistoryEntry>()
    /** Fetched legs by their ends and profile; cleared when the activity type changes. */
    val segmentCache = HashMap<String, RouteSegment>()
    /**
     * Holds one elevation per route point. buildTrail uses them only when the counts match, and
     * onRouteChanged clears them.
     */
    internal var elevations: List<Double> = listOf()

    /**
     * Starts from a default state that has already been through withDerivedFlags, so its flags and
     * totals agree from the first observation.
     */
    val uiState = MutableLiveData(RoutePlanningUiState().withDerivedFlags())
    val publicState: LiveData<RoutePlanningUiState> = uiState

    private val events = MutableLiveData<RoutePlanningNavEvent?>()
    val publicEvents: LiveData<RoutePlanningNavEvent?> = events

    /**
     * Falls back to a fresh default state, without derived flags, if the LiveData holds null.
     */
    fun currentState(): RoutePlanningUiState = uiState.value ?: RoutePlanningUiState()

    fun addSegment(startPoint: Point, endPoint: Point, onFinished: (Boolean) -> Unit) {
        // This snapshot is taken before the request. Its snapping flag picks how the leg is made,
        // and its activity type is compared afterwards to detect staleness.
        val previous = currentState()
        // Loading is shown only while a snapped fetch runs; a straight leg needs no request.
        uiState.value = previous.copy(
            isLoading = previous.isSnappingEnabled
        ).withDerivedFlags()

        viewModelScope.launch {
            val segment = if (previous.isSnappingEnabled) {
                fetchDirections(startPoint, endPoint, previous.activityType)
            } else {
                createStraightSegment(startPoint, endPoint)
            }
            // The result is applied to the state as it is now, so changes made while the request
            // ran are kept. A result whose end waypoint or activity type is gone is discarded.
            val current = currentState()
            val stale = current.activityType != previous.activityType ||
                current.waypoints.none { it.point == endPoint }
            val next = if (stale) {
                current.copy(isLoading = false)
            } else if (segment != null) {
                current.copy(
                    segments = current.segments + segment,
                    isClosed = current.isClosed,
                    isLoading = false
                )
            } else {
                // A failed fetch drops the last waypoint, so the end point that had no leg is
                // removed along with it.
                current.copy(
                    waypoints = current.waypoints.dropLast(1),
                    isClosed = current.isClosed,
                    isLoading = false
                )
            }
            uiState.value = next.withDerivedFlags()
            // onFinished runs after the new state is published. Its argument is true only when a
            // leg was produced.
            onFinished(segment != null)
        }
    }

    /** The state with its totals and action flags worked out again, as every published state has them. */
    fun updateFlags(state: RoutePlanningUiState): RoutePlanningUiState = state.withDerivedFlags()

    /**
     * Fetches the leg from [startPoint] to [endPoint] (snapped when snapping is on, else or on
     * failure a straight line) and hands it to [onSegment], which adds it to the route.
     */
    fun appendSegment(startPoint: Point, endPoint: Point, onSegment: (Any?) -> Any?) {
        val previous = currentState()
        // Unlike addSegment, this sets loading even when snapping is off.
        uiState.value = previous.copy(isLoading = true).withDerivedFlags()
        viewModelScope.launch {
            // SegmentRouteCoroutine gets the pre-request snapshot and this view model, and its
            // result goes to onSegment.
            SegmentRouteCoroutine(previous, this@SearchViewModel, startPoint, endPoint) { onSegment(it) }.run()
        }
    }

    fun onRouteChanged() {
        // Elevations are cleared on every change, even when there are no segments, so heights for
        // an old route are not reused.
        elevations = listOf()
        val previous = currentState()
        // With no segments there is nothing to mark as stale, so no new state is published.
        if (previous.segments.isEmpty()) return
        uiState.value = previous.copy(
            isElevationStale = true
        ).withDerivedFlags()
    }

    fun buildTrail(): Trail {
        val current = currentState()
        val trail = Trail()
        trail.type = 0
        trail.type = current.activityType.typeId
        // Uses the state's distinct coordinates. If there are none, it falls back to the raw
        // waypoint points.
        val points = current.getDistinctCoordinates().ifEmpty { current.waypoints.map { it.point } }
        if (points.isEmpty()) {
            return trail
        }

        // Elevations count only when there is one per point. Otherwise refinement and timing run
        // without them, and every altitude becomes 0.0.
        val elevationList = elevations.takeIf { it.size == points.size } ?: emptyList()
        val (refinedPoints, refinedElevations) = refineCoordinates(points, elevationList, current.totalDistance)

        val totalSeconds = current.estimatedTimeSeconds.toDouble()
        val endDate = Date()
        // The trail is dated as if it ended now. For example, with an estimate of 3600 s the start
        // lies one hour before the current time.
        val startDate = Date(endDate.time - (totalSeconds * 1000.0).toLong())
        val timeOffsets = buildTimeOffsets(refinedPoints, refinedElevations, totalSeconds, current.activityType)

        trail.startTime = Trail.formatDateTime(startDate)
        trail.endTime = Trail.formatDateTime(endDate)
        trail.totalTime = totalSeconds.toInt()
        // No pauses are planned, so moving time equals total time.
        trail.moveTime = trail.totalTime

        // Each point's timestamp is the start time plus its scaled offset. A missing altitude or
        // offset falls back to 0.0.
        val geoPoints = refinedPoints.mapIndexed { index, point ->
            val altitude = refinedElevations.getOrElse(index) { 0.0 }
            val offsetSeconds = timeOffsets.getOrElse(index) { 0.0 }
            GeoPoint(
                point.latitude(),
                point.longitude(),
                altitude,
                startDate.time + (offsetSeconds * 1000.0).toLong()
            )
        }

        trail.coordinates = geoPoints.toMutableList()
        TrackStatistics.computeStatistics(trail)
        // After the statistics are computed, a positive planned total distance is written over
        // trail.distance.
        if (current.totalDistance > 0) {
            trail.distance = current.totalDistance.toDouble()
        }

        val first = trail.coordinates.firstOrNull()
        if (first != null) {
            // GPS ends are stored as longitude first, then latitude.
            trail.startGps = arrayListOf(first.longitude, first.latitude)
        }
        val last = trail.coordinates.lastOrNull()
        if (last != null) {
            trail.endGps = arrayListOf(last.longitude, last.latitude)
        }

        trail.title = StringResources.getString(2131755419) + " - " + Trail.datePrefix(trail.startTime)
        trail.hash = trail.routeHash
        return trail
    }

    internal fun createStraightSegment(start: Point, end: Point): RouteSegment =
        RouteSegment(listOf(start, end), distanceBetween(start, end))

    internal suspend fun fetchDirections(start: Point, end: Point, activityType: ActivityType): RouteSegment? {
        // The key joins both ends as longitude,latitude and adds the profile, for example
        // 8.5,47.3;8.6,47.4;walking. The same leg under another profile is fetched again.
        val key = "${start.longitude()},${start.latitude()};${end.longitude()},${end.latitude()};${activityType.profile}"
        segmentCache[key]?.let { return it }
        // Only the walking profile gets the walkway bias parameter.
        val walkwayBias = if (activityType.profile == "walking") "&walkway_bias=0.0" else ""
        val token = URLEncoder.encode(accessToken, "UTF-8")
        val url = directionsHost + "/directions/v5/mapbox/" + activityType.profile + "/" + start.longitude() + "," +
            start.latitude() + ";" + end.longitude() + "," + end.latitude() +
            "?geometries=geojson&overview=full" + walkwayBias + "&access_token=" + token
        // The request and parsing run on the IO dispatcher, and the result returns to the caller's
        // context.
        return withContext(Dispatchers.IO) {
            // No body, no route or no geometry yields null, which addSegment treats as a failed
            // fetch.
            // A body that cannot be parsed also yields null.
            val body = store.get(url) ?: return@withContext null
            try {
                val route = json.parseToJsonElement(body).jsonObject["routes"]?.jsonArray?.firstOrNull()?.jsonObject
                    ?: return@withContext null
                val coordinates = route["geometry"]?.jsonObject?.get("coordinates")?.jsonArray
                    ?: return@withContext null
                val routePoints = coordinates.map { coordinate ->
                    val lngLat = coordinate.jsonArray
                    // Each coordinate is read as longitude then latitude. A pair with fewer than
                    // two numbers throws IndexOutOfBoundsException, which is caught below.
                    Point.fromLngLat(lngLat[0].jsonPrimitive.double, lngLat[1].jsonPrimitive.double)
                }
                // A reply without a distance falls back to the straight-line distance between the
                // two ends.
                val distance = route["distance"]?.jsonPrimitive?.double ?: distanceBetween(start, end)
                RouteSegment(routePoints, distance)
            } catch (e: IllegalArgumentException) {
                null
            } catch (e: IndexOutOfBoundsException) {
                null
            }
        }?.also { segmentCache[key] = it }
    }

    /**
     * Adds evenly spaced points between neighbours and interpolates their elevations. For example,
     * 5 points over 800 m are densified, while 11 points, a route of 100 m or less, or a single
     * point come back unchanged.
     */
    private fun refineCoordinates(
        points: List<Point>,
        elevations: List<Double>,
        totalDistance: Double
    ): Pair<List<Point>, List<Double>> {
        // Only short routes with few points get intermediate points.
        if (!(points.size < 11 && totalDistance > 100.0) || points.size < 2) {
            return Pair(points, elevations)
        }
        val densePoints = ArrayList<Point>()
        val denseElevations = ArrayList<Double>()
        val hasElevations = elevations.size == points.size
        points.zipWithNext().forEachIndexed { index, (from, to) ->
            if (index == 0) {
                densePoints.add(from)
                if (hasElevations) {
                    denseElevations.add(elevations[0])
                }
            }
            // Roughly one point every 50 m, at least one per pair.
            val steps = max((distanceBetween(from, to) / 50.0).toInt(), 1)
            // Worked example: a 120 m pair gives 2 steps, adding points at fractions 0.5 and 1.0.
            // A 30 m pair gives 1 step, adding only its end.
            for (step in 1..steps) {
                val fraction = step.toDouble() / steps
                densePoints.add(
                    Point.fromLngLat(
                        (to.longitude() - from.longitude()) * fraction + from.longitude(),
                        (to.latitude() - from.latitude()) * fraction + from.latitude()
                    )
                )
                if (hasElevations) {
                    val startElevation = elevations[index]
                    // Elevation is interpolated with the same fraction as the position, so the two
                    // lists stay the same length.
                    denseElevations.add((elevations[index + 1] - startElevation) * fraction + startElevation)
                }
            }
        }
        return Pair(densePoints, if (hasElevations) denseElevations else emptyList())
    }

    /**
     * Returns one cumulative offset per point, starting at 0.0, that together spread totalSeconds
     * over the route.
     */
    private fun buildTimeOffsets(
        points: List<Point>,
        elevations: List<Double>,
        totalSeconds: Double,
        activityType: ActivityType
    ): List<Double> {
        // No points or a single point get one zero offset.
        if (points.size <= 1) {
            return listOf(0.0)
        }
        val durations = ArrayList<Double>()
        for (index in 0 until points.size - 1) {
            val distance = distanceBetween(points[index], points[index + 1])
            val climb = if (elevations.isEmpty()) 0.0 else elevations[index + 1] - elevations[index]
            // Each metre of ascent adds six seconds unless the activity ignores ascent.
            val climbPenalty = if (!activityType.isWheeled() && climb > 1.0) climb * 6.0 else 0.0
            // Each leg's time is its distance divided by the activity's speed, plus any climb
            // penalty; a descent adds nothing.
            durations.add(max(distance / activityType.speed + climbPenalty, 0.0))
        }
        var estimated = 0.0
        for (duration in durations) {
            estimated += duration
        }
        // Scale the per-segment estimates so they add up to the planned total time.
        val scale = if (estimated > 0.0) totalSeconds / estimated else 1.0
        // Example: legs estimated at 100 s and 300 s with a total of 800 s give a scale of 2 and
        // offsets 0, 200 and 800.
        val offsets = arrayListOf(0.0)
        var elapsed = 0.0
        for (duration in durations) {
            elapsed += duration * scale
            offsets.add(elapsed)
        }
        return offsets
    }

    /**
     * Recomputes every derived field from segments, waypoints, isClosed, isLoading, elevationGain
     * and redoStack. For example, 3000 m at speed 1.5 plus 50 m of gain for an activity that is
     * not wheeled gives 2000 + 300 = 2300 s.
     */
    internal fun RoutePlanningUiState.withDerivedFlags(): RoutePlanningUiState {
        var totalDistance = 0.0
        for (segment in segments) {
            totalDistance += segment.distance
        }
        val travelSeconds = if (totalDistance > 0.0) totalDistance / activityType.speed else 0.0
        val climbSeconds = if (!activityType.isWheeled()) elevationGain * 6.0 else 0.0
        // Every action flag is off while loading, so no edit can start during a pending fetch.
        return copy(
            canUndo = waypoints.isNotEmpty() && !isLoading,
            canRedo = redoStack.isNotEmpty() && !isLoading,
            canClose = waypoints.size >= 3 && !isClosed && !isLoading,
            canReverse = waypoints.size >= 2 && !isLoading,
            canReturnToStart = waypoints.size >= 2 && !isClosed && !isLoading,
            canSave = segments.isNotEmpty() && !isLoading,
            totalDistance = totalDistance,
            estimatedTimeSeconds = (travelSeconds + climbSeconds).toInt()
        )
    }

    companion object {
        /** The directions service's host, a setting (R.string.directions_host) that runs and tests point at this machine. */
        var directionsHost: String = com.bumptech.glide.e_2.m().getString(R.string.directions_host)

        @JvmStatic
        fun distanceBetween(start: Point, end: Point): Double {
            val from = Location("")
            from.latitude = start.latitude()
            from.longitude = start.longitude()
            val to = Location("")
            to.latitude = end.latitude()
            to.longitude = end.longitude()
            return from.distanceTo(to).toDouble()
        }
    }
}
