/*
 * Runs one process-wide recording and navigation session. Each location fix enters through
 * onLocationUpdate, which logs it raw and drops inaccurate ones. The rest are smoothed in groups
 * and folded into the current Trail record's distance, elevation, speed, calorie and timing
 * totals. When a trail is open, each smoothed point is matched against its track to estimate the
 * remaining distance and arrival time, update milestones and speak deviation and per-kilometer
 * announcements. Results are pushed through StateFlows, but the track, route and deviation flows
 * move only while the navigation screen is visible, so refreshStates exists to catch up;
 * resetState starts a fresh record.
 */
package app.boundary

import android.content.Intent
import android.location.Location
import app.geo.CoordinateRegion
import app.geo.RegionPolygon
import app.geo.SunTimeCalculator
import app.location2.AppLogger
import app.location2.LocationHelper
import app.location2.SharedPrefs
import app.location2.TtsManager
import app.match.MatchResult
import app.model.GeoPoint
import app.model.Milestone
import app.model.RawGpsSample
import app.model.Trail
import app.route.matchRoute
import app.route.prepareForNavigation
import app.route.segmentStats
import app.screen.NavigationScreen
import app.trail.AutoSaveManager
import app.trail.NavEvent
import app.trail.NavEventType
import app.res.StringResources
import app.util.NumberUtils
import com.velvefen.data.service.LocationTrackingService
import com.velvefen.hikely.MyApplication
import com.velvefen.hikely.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * As an object, its state lives for the whole process; the init block runs on first access, starts
 * the second counter and the location-start collector, and ends with resetState.
 */
object TrackingController {
    /**
     * Number of accepted raw fixes behind each smoothed point: computeSmoothedPoint produces one
     * on every third accepted fix, and recentRaw keeps smoothWindow + 2 = 5 fixes.
     */
    private const val smoothWindow = 3
    /**
     * How many of the last recorded points smoothedAverage blends with a new altitude, so up to
     * seven values are averaged.
     */
    private const val recentWindow = 6
    /**
     * Together with minSegmentLength (meters from haversineDistance), the altitude change
     * updateTrend needs before it counts a turn between climbing and descending.
     */
    private const val minSwing = 2.0
    private const val minSegmentLength = 8.0
    /**
     * Only fixes reporting a speed above this count toward moving time.
     */
    private const val minSpeedMps = 0.5
    /**
     * Fixes with horizontal accuracy above 30 or vertical accuracy above 20 are kept in
     * srcCoordinates but go no further; a missing accuracy is stored as -1 and so passes.
     */
    private const val maxAccuracy = 30
    private const val maxVerticalAccuracy = 20
    private const val placeholderTime = "--:--"
    /**
     * Number of newest smoothed points passed to matchRoute along with the current point.
     */
    private const val trailWindow = 10
    /**
     * Near-start limits: while totalDistance is at most 120 and there are at most 12 smoothed
     * points, matching first tries only track indices 0 through 120.
     */
    private const val maxSearchIndex = 120
    private const val maxTrailLength = 120.0
    private const val maxPoints = 12
    /**
     * When no match index is cached, the current point counts as near the start only within this
     * many meters (Location.distanceTo) of the first track point.
     */
    private const val maxMatchDistance = 80.0
    /**
     * A near-start candidate is used only if its distance is within this value; otherwise the
     * whole track is searched.
     */
    private const val matchThreshold = 80.0
    /**
     * Time model used by estimateArrival and updateRouteState: seconds = distance / referenceSpeed
     * + ascent / referenceTimeScale + descent / referenceFactor. Example: 1000 m, 100 m up and 50
     * m down give about 720 + 600 + 100 = 1420 s before speedCorrection.
     */
    private const val referenceSpeed = 1.3889
    private const val referenceTimeScale = 0.1667
    private const val referenceFactor = 0.4999
    /**
     * Weight of the newest raw factor when speedCorrection is blended with its previous value.
     */
    private const val smoothingAlpha = 0.25

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so the second counter and
     * the tracking collector keep running.
     */
    val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())

    /**
     * Mutable and public, so other code can pause; the second counter reads it each tick.
     */
    val pausedState = MutableStateFlow(false)
    val pausedFlow = pausedState.asStateFlow()
    private val trackingState = MutableStateFlow(false)
    val trackingFlow = trackingState.asStateFlow()
    private val recordingState = MutableStateFlow(false)
    val recordingFlow = recordingState.asStateFlow()
    private val segmentsState = MutableStateFlow<List<GeoPoint>>(emptyList())
    val segmentsFlow = segmentsState.asStateFlow()
    private val lastPointState = MutableStateFlow<GeoPoint?>(null)
    val lastPointFlow = lastPointState.asStateFlow()
    private val lastLocationState = MutableStateFlow<Location?>(null)
    val lastLocationFlow = lastLocationState.asStateFlow()
    val satelliteFlow = LocationHelper.gnssStatus
    /**
     * Published snapshot of totalSeconds, copied by publishTrackState and zeroed by resetState.
     */
    val totalSecondsState = MutableStateFlow(0)
    val totalSecondsFlow = totalSecondsState.asStateFlow()
    private val navigatingState = MutableStateFlow(false)
    val navigatingFlow = navigatingState.asStateFlow()
    private val deviationState = MutableStateFlow(false)
    val deviationFlow = deviationState.asStateFlow()
    /**
     * Each event carries a new cameraRequestId, so two requests of the same type still differ.
     */
    private val cameraEventState = MutableStateFlow<NavEvent?>(null)
    val cameraEventFlow = cameraEventState.asStateFlow()
    /**
     * Milestones of the loaded trail; initMilestones seeds it with only the end point and
     * updateRouteState rewrites it.
     */
    val routeState = MutableStateFlow<List<Milestone>>(emptyList())
    val routeFlow = routeState.asStateFlow()

    // Smoothed points accepted into the recorded track.
    private val recentPoints = ArrayList<GeoPoint>()
    // Raw fixes waiting to be smoothed; only the newest few are kept.
    private val recentRaw = ArrayList<GeoPoint>()
    /**
     * Direction of the open elevation leg, together with trendStart and trendEnd.
     */
    private var trendDirection = TrendDirection.UNDETERMINED

    /**
     * The Trail being recorded; resetState replaces it, and onLocationUpdate casts its coordinates
     * and srcCoordinates to MutableList and appends to them.
     */
    var trailRecord: Trail = Trail()

    /**
     * Remaining kilometers and arrival clock text, set by updateDisplayText and cleared by
     * resetCounters.
     */
    var remainingDistanceText = "--"
        private set
    var arrivalTimeText = placeholderTime
        private set
    var sunTimeText = placeholderTime
        private set

    /**
     * Ratio of real tracked seconds to model seconds, smoothed over calls; 1.0 means no history,
     * so the next raw factor replaces it unblended.
     */
    private var speedCorrection = 1.0

    /**
     * The loaded trail's coordinates, read in reverse through asReversed when reverseDirection is
     * set.
     */
    var trackPoints: List<GeoPoint> = emptyList()
        private set

    var loadedTrail: Trail? = null
        private set

    var hasTrail: Boolean = false
        private set

    /**
     * Read only in applyTrail, so a change takes effect the next time a trail is applied.
     */
    var reverseDirection = false

    /**
     * Newest smoothed point, the input to matchCurrentLocation; currentPosition is the same point
     * but is also set from the very first raw fix.
     */
    private var lastPoint: GeoPoint? = null
    private var currentPosition: GeoPoint? = null
    /**
     * Previous location that reached the calorie step, and the wall-clock time it was handled.
     */
    private var lastLocation: Location? = null
    private var lastLocationTime: Date? = null

    /**
     * Tracked seconds, counted by the init loop only while tracking and not paused.
     */
    var totalSeconds = 0
    var pausedSeconds = 0
    private var movingSeconds = 0
    var totalDistance = 0.0
    var startTime: Date? = null
    /**
     * Set on the first fix after a reset, which picks the region and centers the camera once.
     */
    private var started = false
    private var cameraRequestId = 0

    var ascent = 0.0
    var descent = 0.0
    /**
     * Count of accepted raw fixes since the last reset; it keeps growing while recentRaw is
     * trimmed, and it sets the smoothing cadence.
     */
    private var pointCount = 0
    /**
     * Match cache: the result for the smoothed point with cachedMatchTime, plus the last matched
     * index used as a search hint.
     */
    private var cachedMatchIndex: Int? = null
    private var cachedMatchTime: Long? = null
    private var cachedMatch: MatchResult? = null
    /**
     * Decided from the first fix and written to the record as cordSys 1 or 0.
     */
    private var inMainland = false
    var maxSpeed = 0.0
        private set
    /**
     * -99999.0 is rejected by isValidValue, so it marks "no altitude yet".
     */
    var maxAltitude = -99999.0
        private set
    var currentAltitude = -99999.0
        private set
    /**
     * Both are assigned the same filtered altitude in onLocationUpdate.
     */
    private var lastFilteredAltitude: Double? = null
    private var lastAltitude: Double = 0.0
    var calories = 0.0
        private set

    /**
     * Whole kilometers already announced, with the distance and time of the last announcement for
     * pace.
     */
    private var announcedKm = 0
    private var lastAnnouncedDistance = 0.0

    /**
     * Latest match distance and the time of the last spoken deviation warning, which starts the
     * silence window.
     */
    private var deviationDistance = 0.0
    private var lastDeviationWarningMillis = 0L
    private var lastAnnounceTime = 0L
    /**
     * Time of the last notification refresh, for its one-minute limit.
     */
    private var lastServiceStartTime: Long = 0

    /**
     * Open leg endpoints, the lowest and highest points seen before a direction is known, and the
     * altitude of all closed legs.
     */
    private var trendStart: GeoPoint? = null
    private var trendEnd: GeoPoint? = null
    private var minPoint: GeoPoint? = null
    private var maxPoint: GeoPoint? = null
    private var ascentTotal = 0.0
    private var descentTotal = 0.0

    /**
     * Set once by startLocationUpdates so updates are requested only once.
     */
    var locationStarted = false

    private var initJob: Job? = null

    init {
        LocationHelper.initLocationManager(MyApplication.instance)
        // Counts ticks of a one-second delay for the life of the scope; pausing or stopping
        // freezes the count.
        scope.launch {
            while (true) {
                delay(1000L)
                if (trackingState.value && !pausedState.value) {
                    totalSeconds++
                }
            }
        }
        // Each time trackingFlow turns true, location updates are requested; startLocationUpdates
        // ignores calls after the first.
        if (initJob == null) {
            initJob = scope.launch {
                trackingFlow.collect { tracking ->
                    if (tracking) {
                        startLocationUpdates()
                    }
                }
            }
        }
        TtsManager.getTtsManager().initialize(MyApplication.instance) { _, _ -> }
        // Creates the first trail record and also emits a camera heading event.
        resetState()
    }

    /**
     * Example: the sixth add leaves six entries, overflow is 1, and the oldest one is dropped,
     * leaving five.
     */
    private fun addRawPoint(point: GeoPoint) {
        pointCount++
        recentRaw.add(point)
        val overflow = recentRaw.size - (smoothWindow + 2)
        if (overflow > 0) {
            recentRaw.subList(0, overflow).clear()
        }
    }

    // A direction change counts only after a large enough swing in both altitude and distance.
    private fun updateTrend(point: GeoPoint) {
        // The first valid point seeds all four anchors; no direction is known yet.
        if (trendStart == null) {
            trendStart = point
            trendEnd = point
            minPoint = point
            maxPoint = point
            return
        }
        when (trendDirection) {
            // Watches the lowest and highest points; once they are far enough apart in altitude
            // and distance, their time order sets the direction. Example: lowest 100 m before
            // highest 102.5 m, 10 m apart, opens an ascending leg from the lowest point.
            TrendDirection.UNDETERMINED -> {
                // The <= and >= let later points of equal altitude take over an anchor.
                if (point.altitude <= minPoint!!.altitude) {
                    minPoint = point
                }
                if (point.altitude >= maxPoint!!.altitude) {
                    maxPoint = point
                }
                val startPoint = minPoint!!
                val endPoint = maxPoint!!
                if (endPoint.altitude - startPoint.altitude >= minSwing &&
                    haversineDistance(startPoint, endPoint) >= minSegmentLength
                ) {
                    if (startPoint.time < endPoint.time) {
                        trendStart = startPoint
                        trendEnd = endPoint
                        trendDirection = TrendDirection.ASCENDING
                        return
                    }
                    trendStart = endPoint
                    trendEnd = startPoint
                    trendDirection = TrendDirection.DESCENDING
                }
            }

            // Higher or equal points extend the climb. A drop of at least minSwing over at least
            // minSegmentLength closes it, adding start-to-peak to ascentTotal and opening a
            // descending leg from the peak. Smaller drops change nothing. Example: 100 to 110,
            // then 107 at 10 m away, adds 10.
            TrendDirection.ASCENDING -> {
                val currentEnd = trendEnd!!
                if (point.altitude >= currentEnd.altitude) {
                    trendEnd = point
                    return
                }
                if (currentEnd.altitude - point.altitude >= minSwing &&
                    haversineDistance(currentEnd, point) >= minSegmentLength
                ) {
                    ascentTotal += max(0.0, currentEnd.altitude - trendStart!!.altitude)
                    trendStart = currentEnd
                    trendEnd = point
                    trendDirection = TrendDirection.DESCENDING
                }
            }

            // Mirror of the ascending case: a rise large enough in altitude and distance adds
            // start-to-trough to descentTotal and opens a climb from the trough.
            TrendDirection.DESCENDING -> {
                val currentEnd = trendEnd!!
                if (point.altitude <= currentEnd.altitude) {
                    trendEnd = point
                    return
                }
                if (point.altitude - currentEnd.altitude >= minSwing &&
                    haversineDistance(currentEnd, point) >= minSegmentLength
                ) {
                    descentTotal += max(0.0, trendStart!!.altitude - currentEnd.altitude)
                    trendStart = currentEnd
                    trendEnd = point
                    trendDirection = TrendDirection.ASCENDING
                }
            }
        }
    }

    /**
     * Makes the trail the navigation target. Clearing the match cache matters because cached
     * indices point into the previous track.
     */
    fun applyTrail(trail: Trail) {
        this.loadedTrail = trail
        trackPoints = if (reverseDirection) {
            trail.coordinates.asReversed()
        } else {
            trail.coordinates
        }
        trail.prepareForNavigation(reverseDirection)
        cachedMatchIndex = null
        cachedMatchTime = null
        cachedMatch = null
        initMilestones()
        hasTrail = true
        trailRecord.navId = trail.key
        trailRecord.type = trail.type
        // While a recording runs, the new target is also stored right away, as startTracking does
        // for a trail opened earlier.
        if (trackingState.value) {
            TrailStore.instance.saveNavigateTrail(trail)
        }
    }

    /**
     * Adds the seconds to the current wall clock and shows HH:mm. Example: 5400 s at 14:10 gives
     * 15:40; 0 gives the current time.
     */
    fun formatArrivalTime(remainingSeconds: Int): String {
        val targetTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(remainingSeconds.toLong())
        return SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(targetTime))
    }

    /**
     * Great-circle distance in meters on a sphere of radius 6371000 m, using the atan2 form of the
     * haversine formula.
     */
    private fun haversineDistance(a: GeoPoint, b: GeoPoint): Double {
        val aLatitude = Math.toRadians(a.latitude)
        val bLatitude = Math.toRadians(b.latitude)
        val latDiff = Math.toRadians(b.latitude - a.latitude)
        val lonDiff = Math.toRadians(b.longitude - a.longitude)
        val latTerm = sin(latDiff / 2.0).pow(2.0)
        val calculatedCos = cos(aLatitude) * cos(bLatitude)
        val h = sin(lonDiff / 2.0).pow(2.0) * calculatedCos + latTerm
        return atan2(sqrt(h), sqrt(1 - h)) * 2.0 * 6371000.0
    }

    // Averages the new altitude with the valid altitudes of the last recorded points.
    private fun smoothedAverage(points: List<GeoPoint>, altitude: Double): Double {
        // Invalid altitudes leave both the sum and the count. Example: recorded 100, 102 and
        // -99999 with a new 104 give (202 + 104) / 3 = 102.
        val espAltitudeList = points.takeLast(recentWindow).map { it.altitude }
        val validList = espAltitudeList.filter { isValidValue(it) }
        return (validList.sum() + altitude) / (validList.size + 1)
    }

    /**
     * Drops the navigation target and the derived navigation values; the recording's own totals
     * stay.
     */
    fun clearTrail() {
        hasTrail = false
        trackPoints = emptyList()
        trailRecord.navId = null
        cachedMatchIndex = null
        cachedMatchTime = null
        cachedMatch = null
        resetCounters()
        routeState.value = emptyList()
    }

    /**
     * Adds the open leg so far to the closed totals, so gain and loss grow before a leg closes.
     * Example: ascentTotal 30 on an open climb from 200 to 212 gives gain 42.
     */
    private fun getElevationTotals(): Pair<Double, Double> {
        var gain = ascentTotal
        var loss = descentTotal
        when (trendDirection) {
            TrendDirection.UNDETERMINED -> {
            }

            TrendDirection.ASCENDING -> {
                gain += max(0.0, trendEnd!!.altitude - trendStart!!.altitude)
            }

            TrendDirection.DESCENDING -> {
                loss += max(0.0, trendStart!!.altitude - trendEnd!!.altitude)
            }
        }
        return Pair(gain, loss)
    }

    /**
     * Invalid values become "--"; above 100 no decimals are shown, otherwise one. Example: 123.4
     * gives "123", 12.34 gives "12.3".
     */
    fun formatDistance(distance: Double): String {
        if (!isValidValue(distance)) {
            return "--"
        }
        val decimals: Int = if (distance > 100.0) 0 else 1
        return String.format(Locale.getDefault(), "%." + decimals + "f", distance)
    }

    fun getStatusText(): String {
        // Pause is checked first, so a paused recording reads "Paused" even while tracking is
        // true.
        if (pausedState.value) {
            return "Paused"
        }
        if (trackingState.value) {
            return "Tracking"
        }
        return "Prepare"
    }

    fun matchCurrentLocation(): MatchResult? {
        val lastPoint = lastPoint ?: return null
        val trail = loadedTrail ?: return null
        if (trackPoints.isEmpty() || trail.coordinates.isEmpty()) {
            return null
        }
        val time = lastPoint.time
        // The same smoothed point returns the cached result; a cached null is searched again.
        if (cachedMatchTime == time) {
            val cached = cachedMatch
            if (cached != null) {
                return cached
            }
        }
        val recent = recentPoints.takeLast(trailWindow)
        if (totalDistance <= maxTrailLength && recentPoints.size <= maxPoints) {
            // Near the start of the route only the first part of it is searched.
            val cachedIndex = cachedMatchIndex
            // With a cached index, "near start" means the last match was within the first 121
            // points; without one, it means being close to the first track point.
            val nearStart = if (cachedIndex != null) {
                cachedIndex <= maxSearchIndex
            } else {
                val firstPoint = trackPoints.firstOrNull()
                firstPoint != null && lastPoint.toLocation().distanceTo(firstPoint.toLocation()) <= maxMatchDistance
            }
            if (nearStart) {
                val endIndex = min(trackPoints.lastIndex, maxSearchIndex)
                if (endIndex >= 0) {
                    // Only the first endIndex + 1 points are searched, with 0 as the hint.
                    val candidate = Trail.matchRoute(trackPoints.take(endIndex + 1), lastPoint, recent, 0)
                    if (candidate != null && candidate.distance <= matchThreshold) {
                        cachedMatchIndex = candidate.arrival
                        cachedMatchTime = time
                        cachedMatch = candidate
                        return candidate
                    }
                }
            }
        }
        // Whole-track search, with the last matched index as the hint.
        val fullSearch = Trail.matchRoute(trackPoints, lastPoint, recent, cachedMatchIndex)
        if (fullSearch != null) {
            cachedMatchIndex = fullSearch.arrival
        }
        // A null full result is still stored under this time, but the check above falls through
        // for null.
        cachedMatchTime = time
        cachedMatch = fullSearch
        return fullSearch
    }

    // Returns the remaining distance in meters and the remaining time in seconds.
    fun estimateArrival(): Pair<Double, Int> {
        val loadedTrail = this.loadedTrail ?: return Pair(0.0, 0)
        val match = matchCurrentLocation() ?: return Pair(0.0, 0)
        val lastIndex = loadedTrail.coordinates.lastIndex
        val fromIndex = match.arrival
        // At or beyond the track's last index nothing remains.
        if (lastIndex <= fromIndex) {
            return Pair(0.0, 0)
        }
        val (remainingDistance, remainingAscent, remainingDescent) =
            loadedTrail.segmentStats(fromIndex, lastIndex)
        if (remainingDistance > 0.0) {
            // Model seconds for the distance, ascent and descent covered so far. Example: 2000 m
            // and 100 m up give 1440 + 600 = 2040 s; 2448 real seconds make rawFactor 1.2.
            val middleSeconds =
                descent / referenceFactor + (ascent / referenceTimeScale + totalDistance / referenceSpeed)
            val rawFactor = if (middleSeconds == 0.0) 1.0 else totalSeconds / middleSeconds
            val previousFactor = speedCorrection
            // Each call moves speedCorrection one step; updateRouteState does the same, so both
            // calls on one update blend twice.
            val factor = if (previousFactor == 1.0) {
                rawFactor
            } else {
                (1 - smoothingAlpha) * previousFactor + rawFactor * smoothingAlpha
            }
            speedCorrection = factor
            val flatSeconds = remainingDistance / referenceSpeed
            val gainSeconds = remainingAscent / referenceTimeScale
            val lossSeconds = remainingDescent / referenceFactor
            // Model time for what is left, scaled by the walker's own pace relative to the model.
            val leftSeconds = (flatSeconds + gainSeconds + lossSeconds) * factor
            val arrival = formatArrivalTime(leftSeconds.roundToInt())
            val msg = " | MATCH | Idx: " + fromIndex + ", Dist: " + NumberUtils.roundTo(match.distance, 1) +
                "m, Source: " + match.source + " | STATS | Dist: " + totalDistance.roundToInt() +
                "m, Gain: " + ascent.roundToInt() + "m, Loss: " + descent.roundToInt() +
                "m, Time: " + totalSeconds + "s | LEFT | Dist: " + remainingDistance.roundToInt() +
                "m, Gain: " + remainingAscent.roundToInt() + "m, Loss: " + remainingDescent.roundToInt() +
                "m | CALC | CommonTime: " + middleSeconds.roundToInt() + "s, RawFactor: " +
                NumberUtils.roundTo(rawFactor, 2) + ", SmsFactor: " + NumberUtils.roundTo(speedCorrection, 2) +
                " | LEFT TIME | Flat: " + (flatSeconds / 60.0).roundToInt() + "min, Gain: " +
                (gainSeconds / 60.0).roundToInt() + "min, Loss: " + (lossSeconds / 60.0).roundToInt() +
                "min, TOTAL: " + (leftSeconds / 60.0).roundToInt() + "min, Arrival: " + arrival
            AppLogger.d("NavigateView", msg)
            return Pair(remainingDistance, leftSeconds.roundToInt())
        }
        return Pair(0.0, 0)
    }

    /**
     * Starts a recording into the current trailRecord; resetState should run first, since autosave
     * keeps the object passed here and resetState replaces it.
     */
    fun startTracking() {
        trackingState.value = true
        pausedState.value = false
        recordingState.value = true
        startTime = Date()
        Analytics.trackUserAction("Navigate")
        Analytics.trackNavigationStep("Tracking", "NavView", "StartRecord")
        val autoSave = AutoSaveManager.instance
        val navigateTrail = this.loadedTrail
        autoSave.profile = this.trailRecord
        if (navigateTrail != null) {
            TrailStore.instance.saveNavigateTrail(navigateTrail)
        }
        // Autosave is started only once; later calls just point it at the new profile.
        if (!autoSave.enabled) {
            autoSave.enabled = true
            autoSave.startAutoSave()
        }
        startLocationUpdates()
        // New id so the map camera is set up again for this recording.
        val cacheKey = ++cameraRequestId
        cameraEventState.value = NavEvent(cacheKey, NavEventType.INIT_MAP_CAMERA)
    }

    /**
     * Rejects NaN (its comparison is false), both infinities, and the ±99999 markers.
     */
    fun isValidValue(value: Double): Boolean {
        return abs(value) <= Double.MAX_VALUE && value != -99999.0 && value != 99999.0
    }

    // Every few raw fixes, averages position and time and takes a trimmed mean of the altitudes.
    private fun computeSmoothedPoint(): GeoPoint? {
        val size = pointCount
        val windowSize = smoothWindow
        // Example: with smoothWindow 3, points come out at pointCount 3, 6, 9; rejected fixes do
        // not count.
        if (size >= windowSize && size % windowSize == 0) {
            // Position and time come from the last three fixes, altitude from up to five.
            val recent = recentRaw.takeLast(windowSize)
            val lastPoints = recentRaw.takeLast(min(windowSize + 2, recentRaw.size))
            val validAltitudes = lastPoints.map { it.altitude }.filter { isValidValue(it) }
            // Example: 99, 100, 101, 102, 150 drop 150 and 99, giving 101.
            val altitude = if (validAltitudes.size >= 3) {
                val maxVal = validAltitudes.maxOrNull()!!
                // List.minus removes every copy of the value, so equal highest or lowest altitudes
                // are all dropped; if that leaves nothing, the plain average of all valid
                // altitudes is used instead.
                val trimmedList = validAltitudes.minus(maxVal)
                val minVal = validAltitudes.minOrNull()!!
                val trimmed = trimmedList.minus(minVal)
                if (trimmed.isEmpty()) validAltitudes.average() else trimmed.average()
            } else if (validAltitudes.isNotEmpty()) {
                validAltitudes.average()
            } else {
                -99999.0
            }
            // Time is the mean of the three fix times, cut to a whole millisecond.
            val latitude = recent.map { it.latitude }.average()
            val longitude = recent.map { it.longitude }.average()
            val time = recent.map { it.time }.average()
            return GeoPoint(latitude, longitude, altitude, time.toLong())
        }
        return null
    }

    /**
     * Copies the point list so collectors hold a snapshot, not the live list.
     */
    fun publishTrackState() {
        totalSecondsState.value = totalSeconds
        segmentsState.value = recentPoints.toList()
        lastPointState.value = currentPosition
    }

    fun onLocationUpdate(location: Location) {
        // A copy of every fix is published, tracking or not.
        lastLocationState.value = Location(location)
        if (!started) {
            started = true
            val latitude = location.latitude
            val longitude = location.longitude
            // A cheap coordinate box check runs before the polygon test.
            inMainland = if (CoordinateRegion.contains(latitude, longitude)) {
                RegionPolygon.instance.contains(latitude, longitude)
            } else {
                false
            }
            val point = GeoPoint(location.latitude, location.longitude)
            currentPosition = point
            lastPointState.value = point
            val cacheKey = ++cameraRequestId
            cameraEventState.value = NavEvent(cacheKey, NavEventType.INIT_MAP_CAMERA)
        }
        // Before tracking, fixes only move the camera and the last location.
        if (!trackingState.value) {
            return
        }
        val currentTimeMillis = System.currentTimeMillis()
        // Missing fields are stored as -1, and a missing or infinite altitude as -99999.0.
        val sample = RawGpsSample(
            location.latitude,
            location.longitude,
            if (location.hasAltitude() && abs(location.altitude) <= Double.MAX_VALUE) location.altitude else -99999.0,
            currentTimeMillis,
            if (location.hasSpeed()) location.speed.toDouble() else -1.0,
            if (location.hasAccuracy()) location.accuracy.toDouble() else -1.0,
            if (location.hasVerticalAccuracy()) location.verticalAccuracyMeters.toDouble() else -1.0,
            if (location.hasSpeedAccuracy()) location.speedAccuracyMetersPerSecond.toDouble() else -1.0
        )
        (trailRecord.srcCoordinates as MutableList<RawGpsSample>).add(sample)
        // The raw sample was recorded above even when it is rejected here.
        if (sample.accuracy > maxAccuracy || sample.verticalAccuracy > maxVerticalAccuracy ||
            !isValidValue(sample.altitude)
        ) {
            return
        }
        val point = sample.toGeoPoint()
        addRawPoint(point)
        // Maximum speed is stored in km/h (m/s × 3.6).
        if (location.speed > 0.0f) {
            trailRecord.maxSpeed = max(trailRecord.maxSpeed, location.speed * 3.6)
            // Adds the whole seconds between this fix and the previous accepted one. Example: 2.9
            // s adds 2. pointCount of at least 2 means recentRaw holds both fixes.
            if (location.speed > minSpeedMps && pointCount >= 2) {
                val previous = recentRaw[recentRaw.size - 2]
                movingSeconds += ((point.time - previous.time) / 1000.0f).toInt()
            }
        }
        // Only every third accepted fix goes on from here.
        val smoothed = computeSmoothedPoint() ?: return
        // Distance grows by the step between consecutive smoothed points. Example: 600 s over 2000
        // m gives 300 s/km.
        if (recentPoints.isNotEmpty()) {
            val step = haversineDistance(recentPoints.last(), smoothed)
            trailRecord.distance = trailRecord.distance + step
            if (trailRecord.distance > 0.0) {
                val distance = trailRecord.distance
                // Pace in seconds per kilometer.
                trailRecord.avgPace = if (distance > 0.0) totalSeconds / (distance / 1000) else 0.0
            }
        }
        recentPoints.add(smoothed)
        // The filter averages with the altitudes already in the record, which are the unfiltered
        // smoothed ones appended below.
        if (isValidValue(smoothed.altitude)) {
            val filtered = smoothed.copy(
                altitude = smoothedAverage(trailRecord.coordinates, smoothed.altitude)
            )
            if (isValidValue(filtered.altitude)) {
                updateTrend(filtered)
                val (gain, loss) = getElevationTotals()
                trailRecord.ascent = gain
                trailRecord.descent = loss
                lastFilteredAltitude = filtered.altitude
                lastAltitude = filtered.altitude
                trailRecord.maxElevation = max(trailRecord.maxElevation, filtered.altitude)
                trailRecord.minElevation = min(trailRecord.minElevation, filtered.altitude)
            }
            // The displayed current altitude is the smoothed value, not the filtered one.
            currentAltitude = smoothed.altitude
        }
        val previousLocation = lastLocation
        val previousTime = lastLocationTime
        if (previousLocation != null && previousTime != null) {
            // Calorie estimate from climb steepness and walking speed over the elapsed hours.
            val meters = previousLocation.distanceTo(location).toDouble()
            // Seconds since the previous fix that reached this step, measured by wall clock.
            val seconds = (System.currentTimeMillis() - previousTime.time) / 1000.0
            val altitude = lastAltitude
            val climb = max(
                0.0,
                max(0.0, altitude - (lastFilteredAltitude ?: altitude)) / (if (meters > 0.0) meters else 1.0) * 100 * 0.2
            )
            val hours = seconds / 3600
            // Example with a zero climb term: 200 m in 120 s is 6 km/h, so (7 + 1) × 65 × (1/30) ≈
            // 17.3 are added.
            val burned = (climb + 7.0 + max(0.0, (meters / 1000 / hours - 4.0) * 0.5)) * 65.0 * hours
            trailRecord.calories = trailRecord.calories + burned
        }
        lastLocation = location
        lastLocationTime = Date()
        currentPosition = smoothed
        (trailRecord.coordinates as MutableList<GeoPoint>).add(smoothed)
        lastPoint = smoothed
        trailRecord.duration = totalSeconds
        trailRecord.movingTime = movingSeconds
        // The record's end time moves forward with each smoothed point.
        trailRecord.endTime = Trail.formatDateTime(Date())
        totalDistance = trailRecord.distance
        calories = trailRecord.calories
        ascent = trailRecord.ascent
        descent = trailRecord.descent
        val highest = trailRecord.maxElevation
        // The previous maximum stays while the record has no valid altitude yet.
        maxAltitude = if (isValidValue(highest)) highest else maxAltitude
        maxSpeed = trailRecord.maxSpeed
        val distance = totalDistance
        val seconds = totalSeconds
        val kilometerEnabled = SharedPrefs.getBoolean("VoiceBroadcastKiloEnable", true)
        val kilometers = (distance / 1000).toInt()
        // The call is limited inside to one refresh a minute.
        showTrackingNotification(StringResources.get(R.string.notification_tracking_title))
        // Fires when the whole-kilometer count rises. Example: 1.2 km with announcedKm 0 announces
        // 1.
        if (kilometerEnabled && kilometers > announcedKm) {
            Analytics.trackNavigationStep(getStatusText(), "NavView", "AnnounceKilometer")
            val sinceLast = distance - lastAnnouncedDistance
            val elapsedMillis = System.currentTimeMillis() - lastAnnounceTime
            lastAnnouncedDistance = distance
            lastAnnounceTime = System.currentTimeMillis()
            // Milliseconds per meter equals seconds per kilometer.
            val pace = (elapsedMillis / sinceLast).toInt()
            val remaining = formatDuration(estimateArrival().second)
            // Example: 360000 ms over 1000 m gives pace 360, spoken as 6 minutes 0 seconds.
            val hours = pace / 3600
            val minutes = pace % 3600 / 60
            val secs = pace % 60
            val paceText = if (hours > 0) {
                String.format(
                    "%d%s%d%s",
                    hours, StringResources.get(R.string.unit_hour),
                    minutes, StringResources.get(R.string.unit_minute)
                )
            } else if (minutes > 0) {
                String.format(
                    "%d%s%d%s",
                    minutes, StringResources.get(R.string.unit_minute),
                    secs, StringResources.get(R.string.unit_second)
                )
            } else {
                String.format("%d%s", secs, StringResources.get(R.string.unit_second))
            }
            val elapsed = formatDuration(seconds)
            // The remaining time is spoken only when a trail is loaded.
            val text = if (loadedTrail == null) {
                String.format(StringResources.get(R.string.voice_kilometer_announce), kilometers, paceText, elapsed)
            } else {
                String.format(
                    StringResources.get(R.string.voice_kilometer_announce_with_remaining),
                    kilometers, paceText, elapsed, remaining
                )
            }
            TtsManager.getTtsManager().speak(text)
            announcedKm = kilometers
        }
        val deviating: Boolean
        if (hasTrail && SharedPrefs.getBoolean("VoiceDeviationEnable", true)) {
            val match = matchCurrentLocation()
            if (match != null) {
                deviationDistance = match.distance
                // Defaults are 20 m and a silence of 2 minutes (120000 ms); inside the silence the
                // point still counts as deviating but nothing is spoken.
                val threshold = SharedPrefs.getInt("VoiceDeviationThreshold", 20)
                if (deviationDistance >= threshold) {
                    if (System.currentTimeMillis() - lastDeviationWarningMillis <
                        SharedPrefs.getInt("VoiceDeviationSilence", 2) * 60000
                    ) {
                        deviating = true
                    } else {
                        lastDeviationWarningMillis = System.currentTimeMillis()
                        Analytics.trackNavigationStep(getStatusText(), "NavView", "VoiceDeviationWarning")
                        val text = String.format(
                            StringResources.get(R.string.voice_deviation_warning),
                            floor(deviationDistance).toInt()
                        )
                        TtsManager.getTtsManager().speak(text)
                        deviating = true
                    }
                } else {
                    deviating = false
                }
            } else {
                deviating = false
            }
        } else {
            deviating = false
        }
        // Flows and display text are updated only while the navigation screen is visible.
        if (NavigationScreen.instance.visible.value) {
            publishTrackState()
            deviationState.value = deviating
            updateDisplayText()
        }
        trailRecord.cordSys = if (inMainland) 1 else 0
        TrackRecorder.onTrackPoint(smoothed, trailRecord.distance, trailRecord.ascent, totalSeconds.toDouble())
    }

    /**
     * Rebuilds every milestone from the current match, keeping them ordered by id.
     */
    fun updateRouteState() {
        val trail = loadedTrail ?: return
        val match = matchCurrentLocation() ?: return
        val currentMilestones = routeState.value
        if (currentMilestones.isEmpty()) {
            return
        }
        val middleSeconds =
            descent / referenceFactor + (ascent / referenceTimeScale + totalDistance / referenceSpeed)
        var factor = if (middleSeconds == 0.0) 1.0 else totalSeconds / middleSeconds
        val previousFactor = speedCorrection
        if (previousFactor != 1.0) {
            factor = factor * smoothingAlpha + (1 - smoothingAlpha) * previousFactor
        }
        speedCorrection = factor
        val nextList = ArrayList<Milestone>()
        for (milestone in currentMilestones) {
            // A milestone is reached once the matched index reaches its id. The end milestone
            // counts only after more than half the trail's distance is covered; before that it
            // falls through to the distance computation.
            if (match.arrival >= milestone.id) {
                if (!milestone.isEnd) {
                    nextList.add(milestone.copy(isFinished = true, duration = totalSeconds))
                    continue
                }
                if (totalDistance * 2 > trail.distance) {
                    nextList.add(
                        milestone.copy(
                            isFinished = true,
                            duration = totalSeconds,
                            leftDistance = "0.00",
                            reachTime = formatArrivalTime(0)
                        )
                    )
                    continue
                }
            }
            val (remainingDistance, remainingAscent, remainingDescent) =
                trail.segmentStats(match.arrival, milestone.id)
            // Milestones with nothing left between them and the match are kept unchanged.
            if (remainingDistance <= 0.0) {
                nextList.add(milestone)
                continue
            }
            // Example: 1234 m with factor 1.0 gives about 889 s and a distance text of 1.23.
            val leftSeconds = ((remainingDistance / referenceSpeed + remainingAscent / referenceTimeScale +
                remainingDescent / referenceFactor) * speedCorrection).roundToInt()
            val leftDistance = NumberUtils.roundTo(remainingDistance / 1000.0, 2).toString()
            nextList.add(
                milestone.copy(
                    duration = leftSeconds,
                    leftDistance = leftDistance,
                    reachTime = formatArrivalTime(leftSeconds)
                )
            )
        }
        routeState.value = nextList.sortedBy { it.id }
    }

    fun updateDisplayText() {
        // Sunset is computed once, from the first recorded point; it stays a placeholder until a
        // point exists.
        if (sunTimeText.length == 0 || sunTimeText == placeholderTime) {
            var text = placeholderTime
            val first = trailRecord.coordinates.firstOrNull()
            if (first != null) {
                val sunset = SunTimeCalculator.computeSunTimes(first.latitude, first.longitude).sunset
                if (sunset != null) {
                    text = DateTimeFormatter.ofPattern("HH:mm", Locale.getDefault()).format(sunset)
                }
            }
            sunTimeText = text
        }
        if (hasTrail) {
            updateRouteState()
            // The end milestone's values are used unless its distance text is "--"; then
            // estimateArrival is the fallback.
            val endMilestone = routeState.value.firstOrNull { it.isEnd }
            if (endMilestone != null && endMilestone.leftDistance != "--") {
                remainingDistanceText = endMilestone.leftDistance
                arrivalTimeText = endMilestone.reachTime
                return
            }
            val (distance, seconds) = estimateArrival()
            remainingDistanceText = String.format(Locale.getDefault(), "%.1f", distance / 1000.0)
            arrivalTimeText = formatArrivalTime(seconds)
        }
    }

    /**
     * Seeds the route with just the end milestone at the track's last index.
     */
    private fun initMilestones() {
        val lastIndex = trackPoints.lastIndex
        if (lastIndex < 0) {
            routeState.value = emptyList()
            return
        }
        routeState.value = listOf(Milestone(lastIndex, trackPoints[lastIndex], isEnd = true))
    }

    /**
     * Clears only derived navigation values; recording totals and the match cache stay.
     */
    private fun resetCounters() {
        speedCorrection = 1.0
        remainingDistanceText = "--"
        arrivalTimeText = placeholderTime
        deviationDistance = 0.0
        lastDeviationWarningMillis = 0L
        deviationState.value = false
    }

    /**
     * Tracking, locationStarted, hasTrail and the track points are left as they are, so a loaded
     * trail survives a reset.
     */
    fun resetState() {
        pausedState.value = false
        navigatingState.value = false
        recordingState.value = false
        // Starting max at -99999 and min at 99999 lets the first valid altitude replace both.
        trailRecord = Trail().apply {
            maxElevation = -99999.0
            minElevation = 99999.0
            startTime = Trail.formatDateTime(Date())
            src = 1
            srcCoordinates = ArrayList()
        }
        recentRaw.clear()
        pointCount = 0
        trendDirection = TrendDirection.UNDETERMINED
        trendStart = null
        trendEnd = null
        minPoint = null
        maxPoint = null
        ascentTotal = 0.0
        descentTotal = 0.0
        recentPoints.clear()
        segmentsState.value = emptyList()
        started = false
        lastPoint = null
        totalSeconds = 0
        totalSecondsState.value = 0
        pausedSeconds = 0
        movingSeconds = 0
        totalDistance = 0.0
        startTime = null
        announcedKm = 0
        lastAnnouncedDistance = 0.0
        // The first kilometer's pace is measured from this reset.
        lastAnnounceTime = System.currentTimeMillis()
        ascent = 0.0
        descent = 0.0
        maxAltitude = -99999.0
        currentAltitude = -99999.0
        lastAltitude = 0.0
        lastFilteredAltitude = null
        lastLocation = null
        lastLocationTime = null
        lastLocationState.value = null
        calories = 0.0
        maxSpeed = 0.0
        speedCorrection = 1.0
        remainingDistanceText = "--"
        arrivalTimeText = placeholderTime
        // Setting the placeholder makes updateDisplayText compute sunset again.
        sunTimeText = arrivalTimeText
        deviationDistance = 0.0
        lastDeviationWarningMillis = 0L
        deviationState.value = false
        if (!hasTrail) {
            routeState.value = emptyList()
        }
        cachedMatchIndex = null
        cachedMatchTime = null
        cachedMatch = null
        cameraEventState.value = NavEvent(
            ++cameraRequestId,
            NavEventType.UPDATE_CAMERA_HEADING
        )
    }

    fun startLocationUpdates() {
        // Only the first call requests updates; fixes that arrive as null are dropped.
        if (locationStarted) {
            return
        }
        locationStarted = true
        LocationHelper.startContinuousLocation(MyApplication.instance, 2000L, 2.0f) { location, _ ->
            if (location != null) {
                onLocationUpdate(location)
            }
        }
    }

    /**
     * Seconds are dropped. Example: 3725 gives 1 hour 2 minutes; 59 gives 0 minutes.
     */
    fun formatDuration(seconds: Int): String {
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        if (hours > 0) {
            return String.format(
                "%d%s%d%s",
                hours,
                StringResources.get(R.string.unit_hour),
                minutes,
                StringResources.get(R.string.unit_minute)
            )
        }
        return String.format("%d%s", minutes, StringResources.get(R.string.unit_minute))
    }

    /**
     * A null trail clears navigation; a trail without coordinates is downloaded first and applied
     * in the callback, so hasTrail stays false until then.
     */
    fun openTrail(trail: Trail?) {
        this.loadedTrail = trail
        if (trail == null) {
            clearTrail()
            return
        }
        resetCounters()
        if (trail.coordinates.isEmpty()) {
            trackPoints = emptyList()
            routeState.value = emptyList()
            hasTrail = false
            val str = trail.decodedTrack
            val tourUrl = trail.trackUrl
            // Without both the decoded track and its URL nothing is fetched and no trail becomes
            // active.
            if (str.isEmpty() || tourUrl.isEmpty()) {
                return
            }
            // The track points are fetched first; navigation starts once they arrive.
            BoundaryPackageLoader.getInstance().downloadPackage(trail.id, str, tourUrl) {
                applyTrail(trail)
            }
            return
        }
        applyTrail(trail)
    }

    // Refreshes the foreground service notification at most once a minute.
    fun showTrackingNotification(title: String) {
        // The first call after start passes because the stored time starts at 0.
        if (System.currentTimeMillis() - lastServiceStartTime < 60000L) return

        val context = MyApplication.instance
        val intent = Intent(context, LocationTrackingService::class.java)
        intent.setAction("HIKELY_UPDATE_TRACKING")

        // Content shows kilometers and formatted tracked time.
        val progressText = String.format(
            StringResources.get(R.string.notification_stats),
            totalDistance / 1000.0,
            formatDuration(totalSeconds)
        )
        intent.putExtra("EXTRA_TITLE", title)
        intent.putExtra("EXTRA_CONTENT", progressText)
        MyApplication.instance.startService(intent)

        lastServiceStartTime = System.currentTimeMillis()
    }

    /** Brings the screens up to date with the recording at once (the flows are pushed only while the navigation screen shows). */
    fun refreshStates() {
        publishTrackState()
        updateDisplayText()
    }

    // The state the navigate page's stop task (Java) resets, reached under the names it calls.
    fun getTrackingState() = trackingState
    fun getRecordingState() = recordingState
    fun getDeviationState() = deviationState
    fun getNavigatingState() = navigatingState
    /**
     * These setters let the stop task clear the match cache.
     */
    fun setCachedMatchIndex(value: Int?) { cachedMatchIndex = value }
    fun setCachedMatchTime(value: Long?) { cachedMatchTime = value }
    fun setCachedMatch(value: MatchResult?) { cachedMatch = value }
}
