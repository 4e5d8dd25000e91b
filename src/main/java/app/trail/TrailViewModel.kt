package app.trail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import okhttp3.OkHttpClient
import app.kvstore.KvStoreHelper
import app.location2.DirHelper
import app.sdk.DrawableUtils
import app.util.NumberUtils
import app.model.GeoPoint
import app.model.Trail
import java.io.File
import java.util.ArrayList
import java.util.Date
import kotlin.math.abs
import kotlin.math.max

/**
 * Keeps a private working copy of a trail, applies point edits to it with undo snapshots,
 * recomputes derived statistics after each accepted edit and pushes a fresh EditTrackUiState
 * through LiveData.
 */
class TrailViewModel(trail: Trail) : ViewModel() {
    internal val json = kotlinx.serialization.json.Json {
        ignoreUnknownKeys = true; coerceInputValues = true; encodeDefaults = true; isLenient = true
    }
    internal val store = OkHttpClient()
    /**
     * Kept only as the unedited reference: canRemoveLap compares its coordinates against the
     * working copy.
     */
    private val original = trail.deepCopy()
    /**
     * Deep-copied so that edits never reach the Trail object passed in by the caller.
     */
    internal val trail = trail.deepCopy()
    internal val history = ArrayList<UndoSnapshot>()

    private val mutableState = MutableLiveData<EditTrackUiState>()
    val state = mutableState
    @JvmField
    internal val mutableSelection = MutableLiveData<String?>()
    val selection = mutableSelection
    @JvmField
    internal val mutableMessage = MutableLiveData<PlaybackSource?>()
    val message = mutableMessage

    internal var selectedIndex: Int? = null
    @JvmField
    internal var locked = false
    /**
     * Bumped once per accepted edit and carried in every published state, so two states with equal
     * contents can still be told apart.
     */
    internal var revision = 0

    /**
     * Stats must be computed before the first publish, or the initial state would show whatever
     * derived values the incoming trail carried.
     */
    init {
        recalculateStats()
        publishState()
    }



    // Saves a snapshot before editing; an edit that leaves at most one point is dropped again.
    internal fun removeLap(callback: (ArrayList<GeoPoint>) -> Int?) {
        if (locked) return

        // The callback edits this copy, so a rejected edit leaves trail.coordinates untouched.
        val coords = ArrayList(trail.coordinates)
        // The snapshot holds the points and selection from before the callback runs.
        history.add(UndoSnapshot(coords.toList(), selectedIndex))

        val newSelection = callback(coords)
        if (coords.size <= 1) {
            history.removeLast()
            return
        }

        trail.coordinates = coords
        recalculateStats()
        // An index outside the new list becomes null; for example, a callback returning 5 when
        // three points remain clears the selection.
        selectedIndex = newSelection?.takeIf { it in trail.coordinates.indices }
        revision++
        publishState()

    }
    internal fun buildUiState(): EditTrackUiState {
        val selected = selectedIndex
        val t = trail
        val hasSelection = selected?.let { it in t.coordinates.indices } == true
        val selectedPoint = selected?.takeIf { it in t.coordinates.indices }?.let { t.coordinates[it] }
        // Reads trackPointsInfo by its own bounds and falls back to 0.0, since recalculateStats
        // resets that list to empty.
        val selectedDistance = selected?.takeIf { it in t.trackPointsInfo.indices }?.let { t.trackPointsInfo[it].distance } ?: 0.0

        val canRemoveLap = t.coordinates.size > 1 && original.coordinates != t.coordinates && !locked
        // Requiring more than two points means a deletion still leaves at least two.
        val canDelete = hasSelection && t.coordinates.size > 2 && !locked
        // True only for inner points: with 5 coordinates, indices 1 to 3.
        val canUp = selected != null && selected > 0 && t.coordinates.size - selected > 1 && !locked
        // Allows the same inner range as canUp: indices 1 to lastIndex - 1.
        val canDown = selected != null && selected < t.coordinates.lastIndex  && selected>=1&& !locked
        val validSelection = selected?.takeIf { it in t.coordinates.indices }

        return EditTrackUiState(t, validSelection, selectedPoint, selectedDistance, locked, history.isNotEmpty() && !locked, canRemoveLap, canDelete, canUp, canDown, revision)
    }
    /**
     * Copies by a JSON round trip; encodeDefaults keeps fields that still hold default values in
     * the copy.
     */
    internal fun Trail.deepCopy(): Trail = json.decodeFromString(Trail.serializer(), json.encodeToString(Trail.serializer(), this))

    fun publishState() {
        // LiveData.setValue, so this must run on the main thread.
        state.value = buildUiState()
    }

    internal fun recalculateStats() {
        val t = trail
        // A trail with an empty id is keyed by its hash instead.
        val idString = t.id.ifEmpty { t.hash }
        t.trackPointsInfo = ArrayList()
        // Drops the cached lap info for this trail in the key-value store, so it is not read
        // against the changed points.
        KvStoreHelper.getInstance().deleteEntry("TRACK_LAP_INFO", idString)
        val first = t.coordinates.firstOrNull()
        val last = t.coordinates.lastOrNull()
        // An empty coordinate list zeroes every statistic and clears the times and endpoints.
        if (first == null || last == null) {
            t.distance = 0.0
            t.totalTime = 0
            t.moveTime = 0
            t.calories = 0.0
            t.elevationGain = 0.0
            t.elevationLoss = 0.0
            t.maxElevation = 0.0
            t.minElevation = 0.0
            t.maxSpeed = 0.0
            t.avgSpeed = 0.0
            t.avgPace = 0.0
            t.startGps = ArrayList()
            t.endGps = ArrayList()
            t.startTime = ""
            t.endTime = ""
            return
        }

        var totalDistance = 0.0
        var moveSeconds = 0.0
        var elevationGain = 0.0
        var elevationLoss = 0.0
        // An altitude of -99999.0 marks a point without altitude.
        var maxElevation = if (first.altitude == -99999.0) Double.NEGATIVE_INFINITY else first.altitude.toDouble()
        var minElevation = if (first.altitude == -99999.0) Double.POSITIVE_INFINITY else first.altitude.toDouble()
        var lastAltitude = if (first.altitude == -99999.0) 0.0 else first.altitude.toDouble()
        var hasAltitude = first.altitude != -99999.0
        var maxSpeed = 0.0
        var previous: GeoPoint = first

        // Walks consecutive pairs, starting at the second point with previous set to the first.
        for (index in 1 until t.coordinates.size) {
            val current = t.coordinates[index]
            if (current.altitude != -99999.0) {
                if (maxElevation < current.altitude) maxElevation = current.altitude.toDouble()
                if (minElevation > current.altitude) minElevation = current.altitude.toDouble()
                if (hasAltitude) {
                    val delta = current.altitude - lastAltitude
                    if (delta > 0) elevationGain += delta else elevationLoss += abs(delta)
                }
                lastAltitude = current.altitude.toDouble()
                hasAltitude = true
            }

            val distance = previous.toLocation().distanceTo(current.toLocation()).toDouble()
            // Point times are in milliseconds, so the gap is divided by 1000.
            val seconds = (current.time - previous.time) / 1000.0
            totalDistance += distance
            // A zero-length time gap counts as speed 0 instead of dividing by zero.
            val speed = if (seconds == 0.0) 0.0 else distance / seconds
            maxSpeed = maxOf(maxSpeed, speed)
            // Only segments faster than 0.1 m/s add to moving time; 5 m covered in 100 s (0.05
            // m/s) adds nothing.
            if (speed > 0.1) moveSeconds += seconds
            previous = current
        }

        // If no point had an altitude, the extremes are still infinite and are reported as 0.
        if (!abs(maxElevation).isFinite() || !abs(minElevation).isFinite()) {
            maxElevation = 0.0
            minElevation = 0.0
        }

        t.distance = NumberUtils.roundTo(totalDistance, 2)
        t.maxElevation = NumberUtils.roundTo(maxElevation, 2)
        t.minElevation = NumberUtils.roundTo(minElevation, 2)
        t.elevationGain = NumberUtils.roundTo(elevationGain, 2)
        t.elevationLoss = NumberUtils.roundTo(elevationLoss, 2)
        // Converts m/s to km/h.
        t.maxSpeed = NumberUtils.roundTo(maxSpeed * 3.6, 3)
        t.moveTime = moveSeconds.toInt()
        t.startTime = Trail.formatDateTime(Date(first.time))
        t.endTime = Trail.formatDateTime(Date(last.time))
        // Clamped so that an end time before the start gives 0, not a negative total.
        t.totalTime = max(0, ((last.time - first.time) / 1000L).toInt())
        // Example: 3600 moving seconds, 6000 m and 60 m gain give grade 0.01, mets 7 + 0.2 + 1.0 =
        // 8.2, and 65 × 8.2 × 1 = 533.0.
        t.calories = NumberUtils.roundTo(if (moveSeconds <= 0) 0.0 else {
            val hours = moveSeconds / 3600.0
            val grade = elevationGain / if (totalDistance > 0) totalDistance else 1.0
            val mets = 7.0 + max(0.0, grade * 100.0 * 0.2) + max(0.0, (totalDistance / 1000.0 / hours - 4.0) * 0.5)
            65.0 * mets * hours
        }, 3)
        t.avgSpeed = NumberUtils.roundTo(t.avgSpeedKmh, 3)
        t.avgPace = NumberUtils.roundTo(t.avgPaceSecPerKm, 3)
        // Stored as longitude first, then latitude.
        t.startGps = arrayListOf(NumberUtils.roundTo(first.longitude, 7), NumberUtils.roundTo(first.latitude, 7))
        t.endGps = arrayListOf(NumberUtils.roundTo(last.longitude, 7), NumberUtils.roundTo(last.latitude, 7))
        if (t.coordinates.size > 1) {
            DrawableUtils.processTrail(t, false)
        }
    }


}

/**
 * Only trails without an id have files removed: the hash-named PNG and every file in the Composite
 * subfolder named with the "trackmap_" + hash + "_" prefix.
 */
fun Trail.deleteTrailFiles() {
    if (hasNoId()) {
        val file = File(DirHelper.getCategoryDir(22) + hash + ".png")
        if (file.exists()) file.delete()
        File(DirHelper.ensureSubDir(22,"Composite")).listFiles()?.filter {  it.name.startsWith("trackmap_" + hash + "_") }?.forEach { it.delete() }
    }
}
