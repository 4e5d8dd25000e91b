/*
 * Shows another user's live-tracked session read-only. A session id from the intent drives an
 * initial request, segment fetches and later a WebSocket stream, and each folds data into
 * trackPoints, trackStats and state before refreshUi redraws the map and text fields. Segments
 * arrive as one absolute point plus delta rows and are appended only in strict sequence order,
 * checked against lastSegmentSeq. The stream is opened at most once, and only when state is ACTIVE
 * and streamUrl is set; maybeStartStream is rechecked after every segment fetch. Jobs and the
 * socket are cancelled in onDestroy.
 */
package com.velvefen.hikely

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.bumptech.glide.d_2
import com.velvefen.ui.widget.TrackMapView
import app.boundary.ApiRequests
import databinding.ViewBindingCards
import format.DistanceFormatter
import okhttp3.OkHttpClient
import okhttp3.Request
import kotlin.math.max
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import layout.ViewFinder
import app.navigate.LiveTrackHeartbeatCoroutine
import app.navigate.LiveTrackResponseHandler
import app.navigate.LiveTrackSocketListener
import app.navigate.LiveTrackStats
import app.navigate.TrackingState
import app.model.CacheDuration
import app.model.GeoPoint
import app.request.ApiRequest
import app.track.actions.ViewRunnable
import org.json.JSONArray
import org.json.JSONObject
import app.res.StringResources
import socket.StreamSocket
import maputil.MapStyleUtils as TrailMapUtils
import app.location2.NetworkTasks

class LiveTrackWatchActivity : BaseActivity() {

    /**
     * Assigned in onCreate from the manually found views; every method that touches the UI relies
     * on onCreate having reached that assignment.
     */
    lateinit var binding: ViewBindingCards
    var pollJob: Job? = null
    var watchJob: Job? = null
    var initialLoadJob: Job? = null
    var subscription: StreamSocket? = null
    var streamUrl: String? = null
    var streamStarted = false // Set once the live stream has been started
    var requestPending = false // Set while a segment request is in flight
    var sessionId: String = ""
    val client = OkHttpClient()

    var state: TrackingState = TrackingState.LOADING
    val trackPoints = mutableListOf<GeoPoint>()
    /**
     * Highest segment sequence applied so far; appendSegment accepts only the number right after
     * it, and the full and partial updates can raise it but never lower it.
     */
    var lastSegmentSeq = 0
    var lastPointSeq = 0
    var trackStats = LiveTrackStats(0.0, 0.0, 0.0, "", "", 0)
    /**
     * Wall-clock time of the last full or partial update; the ACTIVE status line shows the seconds
     * elapsed since then.
     */
    var lastUpdateTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT

        val view = layoutInflater.inflate(R.layout.activity_livetrack_watch, null, false)

        // Manual Binding: every view is required, a missing one fails with its resource name
        fun <T : View> requireView(id: Int): T {
            @Suppress("UNCHECKED_CAST")
            return ViewFinder.findChildViewById(view, id) as T?
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        }

        requireView<CardView>(R.id.card_header)
        val backButton = requireView<ImageView>(R.id.button_back)
        requireView<CardView>(R.id.card_stats)
        val mapView = requireView<TrackMapView>(R.id.live_map)
        val elevationText = requireView<TextView>(R.id.text_trip_elevation)
        val distanceText = requireView<TextView>(R.id.text_trip_distance)
        val timeText = requireView<TextView>(R.id.text_trip_time)
        val stateText = requireView<TextView>(R.id.text_state)
        val headerText = requireView<TextView>(R.id.text_status)
        val countText = requireView<TextView>(R.id.text_viewer_count)
        val countLayout = requireView<LinearLayout>(R.id.layout_viewer_count)
        // The inflated layout's root has to be a ConstraintLayout, or this cast throws.
        val root = view as ConstraintLayout
        binding = ViewBindingCards(
            root, backButton, mapView, elevationText, distanceText,
            timeText, stateText, headerText, countText, countLayout
        )

        setContentView(root)

        // The explicit extra wins; otherwise the last path segment of the data URI is used, so a
        // URI ending in /abc123 yields the id abc123.
        sessionId = intent.getStringExtra("session_id")
            ?: intent.data?.pathSegments?.lastOrNull()
            ?: ""

        // Without an id there is nothing to watch, and returning here also skips every listener,
        // job and request set up below.
        if (sessionId.isEmpty()) {
            finish()
            return
        }

        binding.backButton.setOnClickListener { finish() }

        binding.mapView.setFullscreenEnabled(false)
        val controlsView = binding.mapView.controlsLayout
        (controlsView.layoutParams as FrameLayout.LayoutParams).apply {
            gravity = Gravity.CENTER_VERTICAL or Gravity.END
            topMargin = 0
            bottomMargin = 0
            controlsView.layoutParams = this
        }
        binding.mapView.setControlsMargins(
            TrailMapUtils.statusBarHeight + TrailMapUtils.dpToPx(88f),
            TrailMapUtils.statusBarHeight + TrailMapUtils.dpToPx(88f)
        )
        binding.mapView.setCameraPadding(
            (TrailMapUtils.statusBarHeight + TrailMapUtils.dpToPx(120f)).toDouble(),
            TrailMapUtils.dpToPx(186f).toDouble()
        )
        binding.mapView.setAutoFitOnTrackDataUpdate(false)
        binding.mapView.setShowEndpointMarkers(false)

        // The first segment fetch starts from sequence 0 after a total wait of three seconds;
        // cancelling any earlier job first keeps only one such load pending.
        initialLoadJob?.cancel()
        initialLoadJob = lifecycleScope.launch {
            delay(500)

            delay(2500)
            fetchSegmentsAfter(0, onComplete = {})
        }
        // The "last update" text of a live session counts up once a second
        lifecycleScope.launch { LiveTrackHeartbeatCoroutine(this@LiveTrackWatchActivity).run(this) }

        refreshUi()

        // The loading text stays until a response handler or the error callback changes state.
        state = TrackingState.LOADING
        refreshUi()

        val request = ApiRequest()
        request.url = ApiRequests.liveTrackUrl
        request.method = "get"
        request.params = mapOf("SessionId" to sessionId)
        request.cacheKey = "livetrack-$sessionId"
        request.durationUnit = CacheDuration.SECOND
        request.cacheTime = 0
        // The error lambda marks the session ERROR and redraws, while responses go to a
        // LiveTrackResponseHandler holding this activity.
        NetworkTasks.fetchRequest(
            request,
            {
                state = TrackingState.ERROR
                refreshUi()
            },
            LiveTrackResponseHandler(this, 0)
        )
    }

    override fun onDestroy() {
        // Cancelling the jobs and the socket here keeps late callbacks from running against a
        // destroyed activity.
        pollJob?.cancel()
        watchJob?.cancel()
        initialLoadJob?.cancel()
        subscription?.cancel()
        super.onDestroy()
    }

    /**
     * Starts the live stream once the session is active and its stream URL is known.
     * The stream is started at most once.
     */
    fun maybeStartStream() {
        if (state != TrackingState.ACTIVE) return
        if (streamStarted) return
        val url = streamUrl
        if (url.isNullOrBlank()) return
        // The flag is set before the launch, so a second call arriving during the 100 ms delay
        // returns early instead of opening a second socket.
        streamStarted = true
        watchJob?.cancel()
        watchJob = lifecycleScope.launch {
            delay(100)
            subscribeToStream(url)
        }
    }

    fun subscribeToStream(url: String) {
        // Any previous socket is cancelled before the reference is replaced, so subscription never
        // holds more than one socket.
        subscription?.cancel()
        val builder = Request.Builder()
        builder.url(url)
        val request = builder.build()
        // Events from the new WebSocket go to a LiveTrackSocketListener holding this activity.
        val handler = LiveTrackSocketListener(this)
        subscription = client.newWebSocket(request, handler)
    }

    // Requests the segments after [afterSeq]; while a request is in flight only the callback runs.
    fun fetchSegmentsAfter(afterSeq: Int, onComplete: (() -> Unit)?) {
        // This guard allows only one request at a time; a call that arrives meanwhile still gets
        // its callback, so a caller waiting on it is not stalled.
        if (requestPending) {
            onComplete?.invoke()
            return
        }
        requestPending = true
        val params = mapOf("SessionId" to sessionId, "AfterSegmentSeq" to afterSeq)
        val request = ApiRequests.createGetRequest("livetrack-$sessionId-$afterSeq", params)
        NetworkTasks.execute(
            request,
            {
                // Once the stream has started, fetched data is dropped and new segments are left
                // to the stream.
                if (!streamStarted) {
                    requestPending = false
                    handleUpdate(it)
                } else {
                    requestPending = false
                }
                onComplete?.invoke()
                // Both callbacks end by rechecking maybeStartStream, so the stream can start as
                // soon as a fetch finishes while the session is ACTIVE and a URL is known.
                maybeStartStream()
            },
            {
                requestPending = false
                onComplete?.invoke()
                maybeStartStream()
            }
        )
    }

    fun handleUpdate(json: JSONObject?) {
        if (json == null) return

        // The compact key Seg takes precedence; Segments is read only when Seg is absent.
        val segments = json.optJSONArray("Seg")
        if (segments != null) {
            for (index in 0 until segments.length()) {
                appendSegment(segments.optJSONArray(index))
            }
        } else {
            json.optJSONArray("Segments")?.let { fallbackSegments ->
                for (index in 0 until fallbackSegments.length()) {
                    appendSegment(fallbackSegments.optJSONArray(index))
                }
            }
        }

        // Segments are appended before applyFullUpdate raises lastSegmentSeq from LS, so they are
        // checked against the counter as it stood before this message.
        applyFullUpdate(json)

        // A missing Status counts as active; only the value stopped ends polling and closes the
        // socket.
        val status = json.optString("Status", "active")
        if (status == "stopped") {
            state = TrackingState.STOPPED
            pollJob?.cancel()
            pollJob = null
            subscription?.cancel()
        }

        refreshUi()
    }

    fun appendSegment(segment: org.json.JSONArray?) {
        // A segment row is [sequence, point count, first point, delta rows]; a row with fewer than
        // four entries is dropped.
        if (segment == null || segment.length() < 4) return

        val segmentIndex = segment.optInt(0, 0)
        val totalPoints = segment.optInt(1, 0)
        // Only the next segment in order is taken: with lastSegmentSeq 4, segment 5 is appended,
        // while 4 (a repeat) or 6 (a gap) is dropped.
        if (segmentIndex <= lastSegmentSeq) return
        if (segmentIndex != lastSegmentSeq + 1) return

        val firstPointRow = segment.optJSONArray(2) ?: return
        val deltaPoints = segment.optJSONArray(3) ?: JSONArray()
        var currentPoint: GeoPoint? = parsePoint(firstPointRow) ?: return

        val appended = buildList {
            add(currentPoint!!)
            for (index in 0 until deltaPoints.length()) {
                val row = deltaPoints.optJSONArray(index) ?: continue
                // Rows shorter than four entries are skipped, and the next row builds on the last
                // accepted point.
                if (row.length() < 4) continue
                val previous = currentPoint!!
                // Each delta row is added to the previous point, with lat and lon deltas divided
                // by 1,000,000, elevation by 100, and time added unchanged: from 47.123456,
                // 8.543210, 450.0, time 1000, the row [100, -50, 250, 5] gives 47.123556,
                // 8.543160, 452.5, time 1005.
                currentPoint = GeoPoint(
                    lat = previous.lat + ((d_2.c(row, 0)?.toDouble() ?: 0.0) / 1_000_000.0),
                    lon = previous.lon + ((d_2.c(row, 1)?.toDouble() ?: 0.0) / 1_000_000.0),
                    ele = previous.ele + ((d_2.c(row, 2)?.toDouble() ?: 0.0) / 100.0),
                    time = previous.time + (d_2.c(row, 3)?.toLong() ?: 0L)
                )
                add(currentPoint!!)
            }
        }

        if (appended.isEmpty()) return

        trackPoints.addAll(appended)
        lastSegmentSeq = segmentIndex
        // With 3 appended points and a point count of 10, the candidate is 3 + 10 - 1 = 12; max
        // keeps lastPointSeq from moving backwards.
        lastPointSeq = max(lastPointSeq, appended.size + totalPoints - 1)
    }

    fun parsePoint(point: org.json.JSONArray?): GeoPoint? {
        // Values are fixed-point: lat and lon are divided by 1,000,000 and elevation by 100, so
        // [47123456, 8543210, 45000, 1000] gives 47.123456, 8.54321, 450.0 and time 1000; a null
        // in any of the four positions rejects the point.
        if (point == null || point.length() < 4) return null
        val lat = d_2.c(point, 0) ?: return null
        val lon = d_2.c(point, 1) ?: return null
        val ele = d_2.c(point, 2) ?: return null
        val time = d_2.c(point, 3) ?: return null
        return GeoPoint(
            lat = lat.toDouble() / 1_000_000.0,
            lon = lon.toDouble() / 1_000_000.0,
            ele = ele.toDouble() / 100.0,
            time = time.toLong()
        )
    }

    fun applyFullUpdate(json: JSONObject) {
        // The compact St array [distance, elevation gain, duration] is applied first and the Stats
        // object second, so Stats wins when both are present; any missing entry keeps the current
        // value.
        json.optJSONArray("St")?.let { st ->
            if (st.length() >= 3) {
                trackStats = trackStats.copy(
                    totalDistance = st.optDouble(0, trackStats.totalDistance),
                    totalElevGain = st.optDouble(1, trackStats.totalElevGain),
                    totalDuration = st.optDouble(2, trackStats.totalDuration)
                )
            }
        }

        json.optJSONObject("Stats")?.let { stats ->
            trackStats = trackStats.copy(
                totalDistance = stats.optDouble("Distance", trackStats.totalDistance),
                totalElevGain = stats.optDouble("ElevGain", trackStats.totalElevGain),
                totalDuration = stats.optDouble("Duration", trackStats.totalDuration)
            )
        }

        // The title keeps its old value when absent, a blank owner name keeps the old owner, and V
        // is preferred over ViewerCount for the viewer count.
        trackStats = trackStats.copy(
            title = json.optString("Title", trackStats.title),
            ownerName = parseOwnerName(json).ifBlank { trackStats.ownerName },
            viewerCount = when {
                json.has("V") -> json.optInt("V", trackStats.viewerCount)
                else -> json.optInt("ViewerCount", trackStats.viewerCount)
            }
        )
        lastUpdateTime = System.currentTimeMillis()
        // Each counter reads the short key, then the long one, then its current value, and max
        // lets a message raise the counter but never lower it: with lastSegmentSeq 7, an LS of 5
        // leaves it at 7.
        lastSegmentSeq = max(lastSegmentSeq, json.optInt("LS", json.optInt("LastSegmentSeq", lastSegmentSeq)))
        lastPointSeq = max(lastPointSeq, json.optInt("LP", json.optInt("LastPointSeq", lastPointSeq)))
    }

    /**
     * Applies the same stats, owner and viewer rules as applyFullUpdate but leaves the title and
     * lastPointSeq untouched.
     */
    fun applyPartialUpdate(json: JSONObject) {
        json.optJSONArray("St")?.let { st ->
            if (st.length() >= 3) {
                trackStats = trackStats.copy(
                    totalDistance = st.optDouble(0, trackStats.totalDistance),
                    totalElevGain = st.optDouble(1, trackStats.totalElevGain),
                    totalDuration = st.optDouble(2, trackStats.totalDuration)
                )
            }
        }

        json.optJSONObject("Stats")?.let { stats ->
            trackStats = trackStats.copy(
                totalDistance = stats.optDouble("Distance", trackStats.totalDistance),
                totalElevGain = stats.optDouble("ElevGain", trackStats.totalElevGain),
                totalDuration = stats.optDouble("Duration", trackStats.totalDuration)
            )
        }

        trackStats = trackStats.copy(
            ownerName = parseOwnerName(json).ifBlank { trackStats.ownerName },
            viewerCount = when {
                json.has("V") -> json.optInt("V", trackStats.viewerCount)
                else -> json.optInt("ViewerCount", trackStats.viewerCount)
            }
        )
        lastUpdateTime = System.currentTimeMillis()
        lastSegmentSeq = max(lastSegmentSeq, json.optInt("LS", json.optInt("LastSegmentSeq", lastSegmentSeq)))
    }

    fun parseOwnerName(json: JSONObject): String {
        // Candidate names are passed to d_2.b in this order; a null result becomes an empty
        // string, which callers treat as no new owner.
        return d_2.b(json.optString("UserName"), json.optString("NickName"), json.optString("OwnerName"),
            json.optString("Owner"), json.optString("User"), json.optJSONObject("User")?.optString("Name"),
            json.optJSONObject("Owner")?.optString("Name")
        ) ?: ""
    }

    fun updateStatusText() {
        // When d_2.b returns null for the owner name and title, the generic status title is shown
        // instead.
        val headerTitle = d_2.b(trackStats.ownerName, trackStats.title)
        binding.headerText.text = if (headerTitle != null) StringResources.formatString(R.string.lt_watch_name_format, headerTitle) else StringResources.getString(R.string.lt_watch_status_title)

        when (state) {
            TrackingState.LOADING -> {
                binding.stateText.text = StringResources.getString(R.string.lt_watch_loading)
                binding.stateText.setTextColor(getColor(R.color.livelocation_accent_slate))
            }
            TrackingState.ACTIVE -> {
                // Seconds since lastUpdateTime, floored at zero so a clock moving backwards never
                // shows a negative count.
                val elapsed = ((System.currentTimeMillis() - lastUpdateTime) / 1000L).coerceAtLeast(0L).toInt()
                binding.stateText.text = "${StringResources.getString(R.string.lt_watch_live)} · ${StringResources.formatString(R.string.lt_watch_last_update, elapsed)}"
                binding.stateText.setTextColor(getColor(R.color.colorPrimaryLight))
            }
            TrackingState.STOPPED -> {
                binding.stateText.text = StringResources.getString(R.string.lt_watch_ended)
                binding.stateText.setTextColor(getColor(R.color.livelocation_accent_slate))
            }
            TrackingState.ERROR -> {
                binding.stateText.text = StringResources.getString(R.string.lt_watch_offline)
                binding.stateText.setTextColor(getColor(R.color.highlight))
            }
        }
    }

    fun refreshUi() {
        updateStatusText()
        binding.mapView.setTrackData(trackPoints)
        // When points exist, the newest one is selected, and a ViewRunnable with that index is
        // posted to run later on the map's message queue.
        if (trackPoints.isNotEmpty()) {
            val lastIndex = trackPoints.lastIndex
            binding.mapView.setSelectedIndex(lastIndex)
            val mapView = binding.mapView
            mapView.post(ViewRunnable(lastIndex, 3, mapView))
        }

        val distance = trackStats.totalDistance
        // Below 1000 the distance is shown in whole metres, otherwise in kilometres with two
        // decimals: 850.7 gives 850m and 1234.5 gives 1.23km.
        binding.distanceText.text = if (distance < 1000) "${distance.toInt()}m" else String.format("%.2fkm", distance / 1000.0)
        binding.elevationText.text = "${trackStats.totalElevGain.toInt()}m"
        binding.timeText.text = DistanceFormatter.format(trackStats.totalDuration.toInt())
        binding.countText.text = trackStats.viewerCount.toString()
        // The viewer count row is hidden unless the count is above zero.
        binding.countLayout.visibility = if (trackStats.viewerCount > 0) View.VISIBLE else View.GONE
    }
}
