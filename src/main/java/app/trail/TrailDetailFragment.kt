/*
 * Shows one trail's detail page: header, gallery, stats, elevation chart, track map, a departure
 * window based on sunset, photo markers and an action menu. onCreate reads the arguments and the
 * trail held in TrailHolder, and createRequest builds the detail request from them. onLoadError
 * then either decodes the JSON result or, for paramType 1, reads the trail from TrailStore, and
 * both paths go through bindTrail. bindTrail binds the static info, logs at most one view event,
 * and then schedules a local follow-up or starts a package download, passing each run the current
 * loadCount. Taps, observers and fragment results go to small helper objects that receive this
 * fragment and an index.
 */
package app.trail

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.map2.LoadableFragment
import app.map2.ScrollTintController
import app.common.AppUtils
import app.map2.ToolbarFragment
import cache.TrailHolder
import callback.FragmentCallback
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.google.android.material.card.MaterialCardView
import com.velvefen.data.model.TrailCoordinate
import common.IndexedRunnable
import app.observer.ObserverAdapter
import compat.BackCallback
import compat.TileRegionCallbackAdapter
import app.request.ApiRequest
import com.bumptech.glide.Glide
import databinding.TrailDetailBinding
import app.trail2.DetailAction
import dialog.MapAppPickerSheet
import androidx.activity.result.contract.ActivityResultContracts
import app.trail2.MediaLoader
import form.FormBuilder
import format.DistanceFormatter
import listener.ClickAction
import app.model.DetailResponse
import app.model.Trail
import permission.RequestBuilder
import app.location2.SharedPrefs
import app.res.StringResources
import app.boundary.ApiRequests
import app.boundary.BoundaryPackageLoader
import app.boundary.CallbackExecutor
import app.boundary.EventTracker
import app.boundary.OfflineTrailManager
import app.boundary.TrailStore
import app.geo.SunTimeCalculator
import ui.UiUtils
import app.map.search.TrailListViewModel

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale

class TrailDetailFragment : ToolbarFragment<TrailDetailBinding>() {

    /**
     * Read from "param-id". createRequest sends a request only when it is non-empty, and with
     * paramType 1 onLoadError uses it to look the trail up in TrailStore.
     */
    var trailId: String? = null
    /**
     * Set once bindTrail logs the view event, so later binds on the same fragment instance do not
     * log it again.
     */
    var viewLogged = false

    /**
     * Read from "param-type". TYPE_UNSPECIFIED (0) lets createRequest build a remote request, and
     * 1 makes onLoadError read the trail from TrailStore when the result is null.
     */
    var paramType: Int = 0

    val logTag = "TrailDetailFragment"

    /**
     * Starts as TrailHolder.trail at onCreate and is replaced in onLoadError. The chart,
     * offline-region and menu code read this field, not their own parameter.
     */
    @JvmField
    var trail: Trail? = null
    /**
     * Assigned in onViewCreated from the binding, so showTrailDetails must not run before the view
     * exists.
     */
    lateinit var lineChart: LineChart

    /**
     * Created and attached in onViewCreated. onPause pauses it and onResume resumes it.
     */
    var autoScroller: ScrollTintController? = null
    /**
     * Holds the multiple-permission launcher. Activity-result launchers have to be registered
     * before the fragment starts, which is why onCreate sets this up.
     */
    lateinit var launcherState: RequestBuilder
    lateinit var helper: FormBuilder
    /**
     * The three source fields default to "Unknown" and are overridden from the arguments. Every
     * tracked event receives them, and logTrailView treats "Unknown" as absent.
     */
    var sourceSection: String = "Unknown"
    var sourceSubSection: String = "Unknown"
    var sourceParam: String = "Unknown"

    /** The source names under which the page's actions are tracked. */
    val eventSource get() = sourceSection
    val eventCategory get() = sourceSubSection
    val eventLabel get() = sourceParam

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        helper = FormBuilder(this)

        val requests = RequestBuilder()
        requests.host = this
        requests.pending = emptySet()
        // Permission results go to MediaLoader index 0. The visual-media picker registered next
        // accepts at most 20 items and reports to index 1 over the same RequestBuilder.
        requests.launcher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), MediaLoader(requests, 0)::onValue)
        registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(20), MediaLoader(requests, 1)::onValue)
        launcherState = requests

        // Read before any load result, so resetView and the label choice in onViewCreated see this
        // trail first.
        trail = TrailHolder.trail

        // Without arguments, trailId stays null, so createRequest returns null.
        arguments?.let {
            trailId = it.getString("param-id")
            paramType = it.getInt("param-type", TYPE_UNSPECIFIED)
            it.getString("param-title")

            sourceSection = it.getString("source-section", sourceSection)
            sourceSubSection = it.getString("source-sub-sec", sourceSubSection)
            sourceParam = it.getString("param-from", sourceParam)
        }

        isFirstLoad = true
        forceRefresh = true
    }

    /**
     * Shows MapAppPickerSheet with a title string, the destination name and the coordinate's
     * latitude and longitude in its arguments.
     */
    fun openMapPicker(coord: TrailCoordinate, destName: String?) {
        val s2 = StringResources.getString(2131755300)
        val e = coord.latitude
        val f = coord.longitude

        val sheet = MapAppPickerSheet()
        sheet.arguments = Bundle().apply { putString("title", s2); putString("dest_name", destName); putDouble("lat", e); putDouble("lng", f) }
        sheet.show(requireActivity().supportFragmentManager, "MapAppPickerSheet")
    }

    /**
     * Pre-incremented by every bindTrail call. The local runnable and the download callback each
     * receive the value from their own call, so the first bind passes 1 and the second passes 2.
     */
    var loadCount = 0
    /**
     * Passed as the last argument of the detail request. onLoadError resets it to false after
     * decoding a response.
     */
    var useRealtime = false
    /**
     * Together with the coordinate count, decides whether the save button and menu item 2131755295
     * are enabled. resetView and updateActions recompute it.
     */
    var hasExtraSegments = false
    /**
     * Toolbar title. It starts transparent, is handed to ScrollTintController, and gets its text
     * in bindTrailInfo.
     */
    var titleView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        // The binding is stored in the inherited binding field. Every method that dereferences it
        // with !! must therefore run between this call and view destruction.
        val rootView = inflater.inflate(2131427396, container, false)
        binding = TrailDetailBinding.bind(rootView)
        return binding!!.root
    }

    /**
     * Enables the button when the trail has no id, or when hasExtraSegments is set and the trail
     * has at least two coordinates. In every other case, including a null trail, it is disabled at
     * half opacity. For example, a trail with an id and one coordinate stays disabled.
     */
    fun updateSaveButton(trail: Trail?) {
        val localTrail = trail?.hasNoId() == true || (trail != null && hasExtraSegments && trail.coordinates.size > 1)
        if (localTrail) {
            binding!!.actionButton.isEnabled = true
            binding!!.actionButton.alpha = 1.0f
        } else {
            binding!!.actionButton.isEnabled = false
            binding!!.actionButton.alpha = 0.5f
        }
    }

    /**
     * Stops auto-scroll and clears the gallery listeners before the view is torn down. Also ends
     * the "MyTrailDetail" page timing that onViewCreated started.
     */
    override fun onDestroyView() {
        val gallery = binding!!.gallery
        gallery.stopAutoScroll()
        gallery.imageClickListener = null
        gallery.pageChangeListener = null
        EventTracker.pageEnd("MyTrailDetail")
        super.onDestroyView()
    }

    override fun onPause() {
        binding!!.gallery.stopAutoScroll()
        autoScroller?.pause()
        super.onPause()
    }

    /**
     * Restarts auto-scroll only when autoplay is on and there is more than one image. It stops
     * first, then posts the gallery's runnable after autoPlayInterval on the gallery's own
     * handler.
     */
    override fun onResume() {
        super.onResume()
        val gallery = binding!!.gallery
        if (gallery.autoPlay && gallery.itemCount > 1) {
            gallery.stopAutoScroll()
            if (gallery.itemCount > 1) {
                gallery.autoScrollHandler.postDelayed(gallery.autoScrollRunnable, gallery.autoPlayInterval)
            }
        }
        autoScroller?.resume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventTracker.pageStart("MyTrailDetail")

        // The first child of the inner container holds the content. Its second child and a view
        // found by id are both handed to ScrollTintController.
        val innerContainer = view.findViewById<ViewGroup>(2131231160)
        val contentContainer = innerContainer?.getChildAt(0) as? ViewGroup
        titleView = view.findViewById<TextView>(2131231817)?.apply { setTextColor(Color.TRANSPARENT) }

        // This spacer is added hidden and fully transparent with a fixed height, and is passed to
        // the controller together with the title.
        val spacer = View(requireContext()).apply {
            visibility = View.GONE
            alpha = 0f
            background = com.bumptech.glide.c_2.n(this@TrailDetailFragment)
        }
        innerContainer.addView(spacer, ViewGroup.LayoutParams(-1, com.bumptech.glide.e_2.k(22)))

        autoScroller = ScrollTintController(
            this, binding!!.scrollView, innerContainer,
            contentContainer?.getChildAt(1),
            contentContainer?.findViewById<View>(2131231597),
            titleView, spacer, 120, 0, emptyList()
        ).apply { attach() }

        // The counter key uses the app's version name, falling back to "0.0.0" if package info
        // can't be read, so each version counts from zero. Version "2.1" gives
        // "DetailPlayTimes_2.1".
        val version = try {
            com.bumptech.glide.e_2.m().packageManager.getPackageInfo(com.bumptech.glide.e_2.m().packageName, 0).versionName ?: "0.0.0"
        } catch (e: Exception) {
            "0.0.0"
        }
        val key = "DetailPlayTimes_$version"
        // The count rises on every view creation, before the rating check below reads the same
        // key, so the check includes this view.
        SharedPrefs.putInt(SharedPrefs.getInt(key, 0) + 1, key)

        // Tied to viewLifecycleOwner, so this back handler is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, BackCallback(6, this))

        lineChart = binding!!.chart

        // Set action button text based on context
        val isLocal = trail?.hasNoId() == true
        // Trails without an id get one label and all other trails get the other.
        binding!!.actionButton.setText(if (isLocal) 2131755437 else 2131755093)

        // Puts the nav button, chart, time block and save button into their pre-load state before
        // any listener is attached.
        resetView()

        // Every tap goes through DetailClickListener with its own index: id text 0, rating 1, nav
        // 2, action 3, favorite 4, share 5, fullscreen 6.
        binding!!.trailIdText.setOnClickListener(DetailClickListener(this, 0))
        binding!!.actionButton.setOnClickListener(DetailClickListener(this, 3))
        binding!!.favoriteButton.setOnClickListener(DetailClickListener(this, 4))
        binding!!.shareButton.setOnClickListener(DetailClickListener(this, 5))
        binding!!.fullscreenButton.setOnClickListener(DetailClickListener(this, 6))

        binding!!.gallery.setOnImageClickListener(DetailCallback(this, 5))

        // Initialize track map for inline fullscreen
        binding!!.trackMap.rootLayout = binding!!.root
        binding!!.trackMap.scrollView = binding!!.scrollView
        binding!!.trackMap.outView = binding!!.trackMap
        binding!!.trackMap.onFullscreenClickListener = GalleryAutoScrollAction(this, 1)::invoke

        binding!!.ratingView.setOnClickListener(DetailClickListener(this, 1))

        binding!!.navButton.setOnClickListener(DetailClickListener(this, 2))

        // All three observers go through ObserverAdapter with 5. They deliver offline state,
        // current id and page count to EditTrackCallback indexes 2, 0 and 1, and stop with the
        // view lifecycle.
        OfflineTrailManager.getInstance().state.observe(viewLifecycleOwner, ObserverAdapter(EditTrackCallback(this, 2)::invoke, 5))

        TrailStore.instance.currentIdData.observe(viewLifecycleOwner, ObserverAdapter(EditTrackCallback(this, 0)::invoke, 5))

        TrailListViewModel.instance.pageCountData.observe(viewLifecycleOwner, ObserverAdapter(EditTrackCallback(this, 1)::invoke, 5))

        // App rating prompt, shown after enough detail views and a silence period
        val ratingVersion = try {
            com.bumptech.glide.e_2.m().packageManager.getPackageInfo(com.bumptech.glide.e_2.m().packageName, 0).versionName ?: "0.0.0"
        } catch (e: Exception) {
            "0.0.0"
        }

        val ratedKey = "UserHasRatedThisVer_$ratingVersion"
        val playKey = "DetailPlayTimes_$ratingVersion"

        // Skipped once this version is marked as rated. Otherwise it needs the play count at or
        // above the "Threshold" value and, since "Rating-LastShowTime" is in seconds, more than
        // "SilenceDay" × 86400 seconds since then. A value of 7 days therefore needs over 604800
        // seconds.
        if (!SharedPrefs.getBoolean(ratedKey, false)) {
            val playTimes = SharedPrefs.getInt(playKey, 0)
            if (playTimes >= com.bumptech.glide.f_2.p().c(20, "AppRating", "Threshold") &&
                System.currentTimeMillis() / 1000 - SharedPrefs.getLong("Rating-LastShowTime", 0L) >
                com.bumptech.glide.f_2.p().c(7, "AppRating", "SilenceDay") * 86400
            ) {
                // Runs DetailRunnable index 0 on the main thread 300 ms later.
                Handler(Looper.getMainLooper()).postDelayed(DetailRunnable(this, 0), 300L)
            }
        }

        // Fragment results under these two keys go to DetailCallback indexes 1 and 2.
        UiUtils.setResultListener(this, "trail_edit_result", DetailCallback(this, 1))
        UiUtils.setResultListener(this, "trail_save_result", DetailCallback(this, 2))
    }

    /**
     * Only an unspecified type with a non-empty id produces a request. The "trail-rt" kind is used
     * when the cached trail belongs to the signed-in user; otherwise "trail" is used. Every other
     * case returns null.
     */
    override fun createRequest(): ApiRequest? {
        if (paramType == TYPE_UNSPECIFIED) {
            val id = trailId
            if (id != null && id.isNotEmpty()) {
                val current = trail
                return ApiRequests.createDetailRequest(
                    if (current != null && isCurrentTrail(current)) "trail-rt" else "trail",
                    id,
                    useRealtime
                )
            }
        }
        return null
    }

    override fun onLoadError(result: String?) {
        if (result != null) {
            // The result is decoded as a DetailResponse wrapping a Trail with the shared Json
            // instance. Malformed JSON makes decodeFromString throw.
            val resp = LoadableFragment.json.decodeFromString(DetailResponse.serializer(Trail.serializer()), result)
            trail = resp.detail
            useRealtime = false
            // A decoded response with no detail leaves trail null and binds nothing.
            trail?.let { bindTrail(it, false) }
        } else {
            // Local trail: load it from the store
            if (paramType == 1 && !trailId.isNullOrEmpty()) {
                trail = TrailStore.instance.findTrail(trailId!!)
                trail?.let {
                    bindTrail(it, true)
                }
            }
        }
    }

    override fun onBackButtonReady() {
        backButton!!.visibility = View.VISIBLE
    }

    override fun onMenuButtonReady() {
        menuButton!!.setImageResource(2131165386)
        // Shown only when trail is non-null and has an id. With a null trail the comparison is
        // false, so the button stays hidden.
        if (trail?.hasNoId() == false) menuButton!!.visibility = View.VISIBLE
        // A tap opens the list picker (DispatchingCallback.onToggle) once signed in.
        menuButton!!.setOnClickListener { CallbackExecutor.ensureLogin(requireActivity()) { app.capture.DispatchingCallback(0, this).onToggle(it) } }
    }

    override fun onApplyStatusBar() {
        AppUtils.updateStatusBar(activity, false)
    }

    override fun onLoginRequired() {
        // Hands the login flow FragmentCallback index 19 for this fragment.
        CallbackExecutor.ensureLogin(requireActivity(), FragmentCallback(19, this))
    }

    /**
     * Registers the trail with OfflineTrailManager before binding any views. Local trails skip the
     * download and run IndexedRunnable index 3 after 200 ms. Remote trails request their package
     * using the id, decoded track and track URL, with the result going to TrailSaveCallback.
     */
    fun bindTrail(loaded: Trail, isLocal: Boolean) {
        OfflineTrailManager.getInstance().setCurrentTrail(loaded)

        bindTrailInfo(loaded)

        // Log view event once per page
        if (!viewLogged && !loaded.hasNoId() && loaded.getSid().isNotEmpty()) {
            viewLogged = true
            EventTracker.logEvent(
                "view",
                "View",
                loaded.getSid(),
                CallbackExecutor.getUserId(),
                sourceSection,
                sourceSubSection,
                sourceParam
            )
        }

        val loadId = ++loadCount

        if (isLocal) {
            Handler(Looper.getMainLooper()).postDelayed(IndexedRunnable(loadId, 3, this, loaded), 200L)
            return
        }
        BoundaryPackageLoader.getInstance().downloadPackage(
            loaded.id,
            loaded.decodedTrack,
            loaded.trackUrl,
            TrailSaveCallback(loadId, loaded, this)::invoke
        )
    }

    /**
     * The parameter drives the actions, track map and time block. The chart and offline-region
     * parts read the trail field instead.
     */
    fun showTrailDetails(trail: Trail) {

        // Update Actions (Save, Nav)
        updateActions(trail)

        // Elevation chart
        this.trail?.let { current ->
            val (x, y) = TrailCoordinate.fromCoordinates(current.coordinates)

            if (x.isNotEmpty()) {
                val entries = x.indices.map { i -> Entry(x[i].toFloat(), y[i].toFloat()) }.toMutableList()
                val primaryColor = requireActivity().getColor(2131035142)
                val secondaryColor = requireActivity().getColor(2131034164)

                val dataSet = LineDataSet(entries, null).apply {
                    color = secondaryColor; valueTextColor = primaryColor
                    setDrawCircles(false); lineWidth = 2f; setDrawFilled(true)
                }
                lineChart.data = LineData(dataSet)
                // X labels go through LabelFormatter(1) and sit at the bottom. The right axis,
                // description and legend are turned off below.
                lineChart.xAxis.apply { position = XAxis.XAxisPosition.BOTTOM; setDrawGridLines(false); textColor = primaryColor; setDrawAxisLine(true); valueFormatter = LabelFormatter(1) }
                lineChart.axisLeft.apply { setDrawGridLines(false); textColor = primaryColor }
                lineChart.axisRight.isEnabled = false; lineChart.description.isEnabled = false; lineChart.legend.isEnabled = false
                lineChart.animateX(1000); lineChart.invalidate()
            }
        }

        binding!!.trackMap.setTrackData(trail.coordinates)

        // Latest departure time that still finishes before sunset
        val startPoint = trail.coordinates.lastOrNull()
        if (startPoint != null && trail.totalTime < 43200) {
            binding!!.timeContainer.visibility = View.VISIBLE
            val lat = startPoint.latitude
            val lng = startPoint.longitude
            val totalTime = trail.totalTime.toDouble()

            val today = LocalDate.now()
            val times = SunTimeCalculator.computeSunTimes(lat, lng, today)

            val sunset = times.sunset
            // The latest start is sunset minus totalTime minus a 1800-second margin. With sunset
            // at 18:30 and totalTime 7200, that is 18:30 − 9000 s = 16:00. A null sunset leaves
            // the block visible but unfilled.
            val nightStart = sunset?.minusSeconds((totalTime + 1800.0).toLong())

            // When the computed time has already passed, this only prints to standard output. The
            // views below are still filled.
            if (nightStart != null && today == LocalDate.now() && nightStart.isBefore(LocalDateTime.now())) {
                println("\u8b66\u544a\uff1a\u8ba1\u7b97\u51fa\u7684\u6700\u665a\u51fa\u53d1\u65f6\u95f4 ($nightStart) \u5df2\u7ecf\u8fc7\u53bb\uff0c\u4eca\u5929\u51fa\u53d1\u5df2\u6765\u4e0d\u53ca\u3002")
            }

            if (nightStart != null) {
                val sunrise = times.sunrise
                if (sunrise != null && sunset != null) {
                    val fmt = DateTimeFormatter.ofPattern("HH:mm")

                    // Progress is the share of daylight that has passed by the latest start. With
                    // sunrise at 06:30, sunset at 18:30 (43200 s) and a start of 16:00 (34200 s),
                    // the ratio is 0.79 and the bar shows 79. A ratio at or below zero shows as 1.
                    val usedSeconds = ChronoUnit.SECONDS.between(sunrise, nightStart).toDouble()
                    val daylightSeconds = ChronoUnit.SECONDS.between(sunrise, sunset).toDouble()

                    // Zero or negative daylight leaves every time view unchanged.
                    if (!(daylightSeconds <= 0.0)) {
                        val ratio = usedSeconds / daylightSeconds
                        val progress = if (ratio <= 0.0) 0.01 else ratio

                        binding!!.progressBar.progress = (progress * 100).toInt()
                        binding!!.startTimeText.text = fmt.format(sunrise)
                        binding!!.endTimeText.text = fmt.format(sunset)
                        binding!!.nowTimeText.text = fmt.format(nightStart)
                        binding!!.rangeText.text = String.format(StringResources.getString(2131755091), fmt.format(nightStart), fmt.format(sunset))
                    }
                }
            }
        } else {
            binding!!.timeContainer.visibility = View.GONE
        }

        // Offline region state and download button
        this.trail?.let { t ->
            val manager = OfflineTrailManager.getInstance()
            // The tile region id always ends in "_outdoor" and the suffix is added only when
            // missing: "abc" becomes "abc_outdoor", while "abc_outdoor" stays as it is.
            val group = if (t.getTrailId().endsWith("_outdoor")) t.getTrailId() else "${t.getTrailId()}_outdoor"

            // The region lookup result goes to DetailCallback index 0.
            manager.tileStore.getTileRegion(group, TileRegionCallbackAdapter(DetailCallback(this, 0)))

            // The listener is replaced on each call and always holds the trail field as it is at
            // that moment.
            binding!!.downloadButton.setOnClickListener(ClickAction(8, this, t))
        }
    }

    fun updateActions(t: Trail) {
        // Combined with updateSaveButton's own test, this enables saving for trails without an id
        // and for any trail with at least two coordinates.
        hasExtraSegments = t.hasNoId() || t.coordinates.size > 1
        updateSaveButton(t)

        // Navigation button
        val showNav = t.coordinates.size > 1 && t.getLapInfos().isNotEmpty()

        binding!!.navButton.visibility = if (showNav) View.VISIBLE else View.GONE
        binding!!.navButton.isEnabled = showNav
        binding!!.navButton.alpha = if (showNav) 1.0f else 0.5f
    }

    fun bindTrailInfo(t: Trail) {
        val cover = binding!!.coverImage
        // The same drawable is used as placeholder and error image, and the cover is
        // center-cropped.
        Glide.with(cover.context)
            .load(t.thumbnailUrl)
            .placeholder(2131165489)
            .error(2131165489)
            .centerCrop()
            .into(cover)
        // A trail without an id shows only its local map cover. Other trails show their image
        // URLs.
        if (t.hasNoId()) {
            val urls = listOf(t.localMapCover)
            binding!!.gallery.setImageUrls(urls)
        } else {
            val urls = t.getImageUrls()
            binding!!.gallery.setImageUrls(urls)
        }

        val type = t.type
        // Looks up the activity type by id and falls back to a fixed string when none matches.
        val typeName = StringResources.activityTypes().firstOrNull { it.typeId == type }?.title ?: StringResources.getString(2131755546)
        // Starts as "<type> · #12". A non-empty startDate, and a rating of 2, each add a part
        // joined with " · ".
        var subtitle = "$typeName \u00b7 #${t.getNumber()}"
        if (t.startDate.length > 0) {
            subtitle = com.umeng.analytics.pro.A_2.j(t.startDate, " \u00b7 ", subtitle)
        }
        binding!!.subtitleText.text = if (t.rating == 2) com.umeng.analytics.pro.A_2.j(subtitle, " \u00b7 ", StringResources.getString(2131755307)) else subtitle
        binding!!.titleText.text = t.displayTitle
        titleView?.text = t.displayTitle
        binding!!.trailIdText.text = com.umeng.analytics.pro.A_2.g(t.iid, "#")

        // Description
        if (t.description.trim().toString().length == 0) {
            binding!!.descriptionText.visibility = View.GONE
        } else {
            binding!!.descriptionText.text = t.description.trim().toString()
            binding!!.descriptionText.visibility = View.VISIBLE
        }

        // Rating
        binding!!.ratingBar.setRating(t.getScore())

        // Tags
        binding!!.tagView.setTags(t.tags.toList())

        // Stats
        val dist = t.distance
        // Negative distances count as 0. Below 1000 the value is shown whole with one unit; from
        // 1000 up it is divided by 1000 with two decimals under 100 and one decimal above. So 850
        // → "850", 12340 → "12.34" and 123450 → "123.5".
        val safeDist = if (dist < 0) 0.0 else dist
        if (safeDist < 1000) {
            binding!!.distanceValue.text = String.format(Locale.getDefault(), "%.0f", safeDist)
            binding!!.distanceUnit.text = StringResources.getString(2131755569)
        } else {
            val km = safeDist / 1000
            val format = if (km < 100) "%.2f" else "%.1f"
            binding!!.distanceValue.text = String.format(Locale.getDefault(), format, km)
            binding!!.distanceUnit.text = StringResources.getString(2131755567)
        }
        binding!!.elevationGainValue.text = UiUtils.roundToInt(t.ascent).toString()
        binding!!.durationValue.text = DistanceFormatter.formatDuration(t.duration)
        binding!!.speedValue.text = String.format(Locale.getDefault(), "%.1f", t.getSpeed())
        binding!!.elevationLossValue.text = UiUtils.roundToInt(t.descent).toString()
        binding!!.moveTimeValue.text = DistanceFormatter.formatDuration(t.moveTime)

        // Live Badge
        val isActive = isCurrentTrail(t)
        binding!!.liveBadge.visibility = if (isActive) View.VISIBLE else View.GONE

        // Photo Points
        if (isActive) {
            // Removes every child after the first so repeated binds don't duplicate frames. The
            // first child is always kept.
            while (binding!!.photoContainer.childCount > 1) binding!!.photoContainer.removeViewAt(1)
            // Null markers produce no frames.
            for (marker in t.getPhotoMarkers() ?: emptyList()) {
                val photoFrame = FrameLayout(requireContext()).apply {
                    layoutParams = LinearLayout.LayoutParams(com.bumptech.glide.e_2.k(150), com.bumptech.glide.e_2.k(150)).apply { marginEnd = com.bumptech.glide.e_2.k(12) }
                }

                // 1. Rounded card
                val card = MaterialCardView(requireContext(), null).apply {
                    layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                    radius = com.bumptech.glide.e_2.k(12).toFloat()
                    cardElevation = 0f
                }

                // 2. Image View
                val img = ImageView(requireContext()).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }
                Glide.with(img.context)
                    .load(marker.buildImageUrl(300))
                    .centerCrop()
                    .into(img)
                card.addView(img)
                photoFrame.addView(card)

                // 3. Multi-photo badge (2 or more photos at this marker's place)
                if ((t.points?.count { it.loc == marker.loc } ?: 0) >= 2) {
                    val badge = ImageView(requireContext())
                    val p = FrameLayout.LayoutParams(com.bumptech.glide.e_2.k(20), com.bumptech.glide.e_2.k(27), android.view.Gravity.BOTTOM or android.view.Gravity.START)
                    p.marginStart = com.bumptech.glide.e_2.k(8)
                    p.bottomMargin = com.bumptech.glide.e_2.k(8)
                    badge.layoutParams = p
                    badge.setImageResource(2131165447)
                    badge.alpha = 0.7f
                    photoFrame.addView(badge)
                }

                // 4. Navigation Button (Top Right)
                val navBtn = ImageButton(requireContext()).apply {
                    layoutParams = FrameLayout.LayoutParams(com.bumptech.glide.e_2.k(36), com.bumptech.glide.e_2.k(36), android.view.Gravity.TOP or android.view.Gravity.END).apply {
                        topMargin = com.bumptech.glide.e_2.k(6)
                        marginEnd = com.bumptech.glide.e_2.k(6)
                    }
                    contentDescription = StringResources.getString(2131755111)
                    setImageResource(2131165409)
                    background = null
                    setPadding(com.bumptech.glide.e_2.k(7), com.bumptech.glide.e_2.k(7), com.bumptech.glide.e_2.k(7), com.bumptech.glide.e_2.k(7))
                    elevation = com.bumptech.glide.e_2.k(6).toFloat()
                    // Taps go to PhotoNavigateListener index 0 with this trail and marker.
                    setOnClickListener(PhotoNavigateListener(this@TrailDetailFragment, t, marker, 0))
                }

                // 5. White round backdrop behind the navigation button
                val dot = View(requireContext()).apply {
                    layoutParams = FrameLayout.LayoutParams(com.bumptech.glide.e_2.k(26), com.bumptech.glide.e_2.k(26), android.view.Gravity.TOP or android.view.Gravity.END).apply {
                        topMargin = com.bumptech.glide.e_2.k(11)
                        marginEnd = com.bumptech.glide.e_2.k(11)
                    }
                    val shape = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(Color.WHITE)
                    }
                    background = shape
                    elevation = com.bumptech.glide.e_2.k(5).toFloat()
                }

                // Dot first, button on top
                photoFrame.addView(dot)
                photoFrame.addView(navBtn)

                binding!!.photoContainer.addView(photoFrame)
            }
        }

        // Fav Icon
        updateFavoriteIcon()
    }

    /**
     * Does nothing until the menu button exists and trail is set. The icon and tint depend on
     * whether the lookup for the sid returns a non-empty result. A failed tint is printed and the
     * icon change is kept.
     */
    fun updateFavoriteIcon() {
        if (menuButton == null) return
        val t = trail ?: return
        val isFav = !com.google.android.gms.common.k_2.o(t.getSid()).isEmpty()

        if (isFav) {
            menuButton!!.setImageResource(2131165385)
            val context = requireActivity()
            val button = menuButton!!
            try { button.imageTintList = ColorStateList.valueOf(context.getColor(2131034164)) } catch (e: Exception) { e.printStackTrace() }
        } else {
            menuButton!!.setImageResource(2131165386)
            val context = requireActivity()
            val button = menuButton!!
            try { button.imageTintList = ColorStateList.valueOf(context.getColor(2131035129)) } catch (e: Exception) { e.printStackTrace() }
        }
    }

    /**
     * Only trails with an id and a non-empty sid are logged. The last field is sourceParam unless
     * it is empty or "Unknown", in which case method is used; a page opened without "param-from"
     * therefore logs method.
     */
    fun logTrailView(t: Trail, method: String) {
        if (!t.hasNoId() && t.getSid().isNotEmpty()) {
            val pType = if (sourceParam.isNotEmpty() && sourceParam != "Unknown") sourceParam else method
            EventTracker.logTrailEvent(t.getSid(), CallbackExecutor.getUserId(), sourceSection, sourceSubSection, pType)
        }
    }

    fun resetView() {
        // Runs before the binding check, so the flag is updated even when there is no view.
        hasExtraSegments = trail?.hasNoId() == true
        if (binding == null) return
        // The nav button stays visible but disabled until updateActions decides.
        binding!!.navButton.visibility = View.VISIBLE
        binding!!.navButton.isEnabled = false
        binding!!.navButton.alpha = 0.5f
        binding!!.timeContainer.visibility = View.GONE
        binding!!.chart.clear()
        updateSaveButton(trail)
    }

    /** Shares [trail] as [text] (its link from the backend) through the system's share sheet. */
    fun shareTo(trail: Trail, text: String) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, trail.displayTitle)
            putExtra(Intent.EXTRA_TEXT, text)
        }
        startActivity(Intent.createChooser(intent, trail.displayTitle))
    }

    /** Loads the trail again after its cover changed. */
    fun refreshCover() = reload()

    fun setBannerVisible(v: Boolean) {
        // Does nothing when there is no view.
        val current = binding ?: return
        current.root.findViewById<View>(2131231589)?.visibility = if (v) View.VISIBLE else View.GONE
    }

    fun showMoreMenu(view: View?) {
        if (view == null) return
        val t = trail ?: return
        val isCurrent = isCurrentTrail(t)

        // Editing needs at least two coordinates and a trail that either has no id or belongs to
        // the signed-in user.
        val hasEdit = (t.hasNoId() || isCurrent) && t.coordinates.size > 1

        val items = ArrayList<DetailAction>()

        // Items are added only when enabled, so the popup lists only the applicable actions, in
        // this fixed order. Each item calls MenuAction with its own index, 0 to 9.
        fun addMenuItem(textRes: Int, enabled: Boolean = true, color: Int = 2131035129, action: () -> Any?) {
            if (enabled) items.add(DetailAction(StringResources.getString(textRes), color = color, action = action))
        }

        addMenuItem(2131755290, isCurrent, action = MenuAction(0, t, this))
        addMenuItem(2131755291, isCurrent, action = MenuAction(1, t, this))
        addMenuItem(2131755292, hasEdit, action = MenuAction(2, t, this))
        addMenuItem(2131755293, t.rating != 0, action = MenuAction(3, t, this))
        addMenuItem(2131755294, false, action = MenuAction(4, t, this))
        // This item uses a different color resource from the default 2131035129.
        addMenuItem(2131755288, t.hasNoId() || isCurrent, 2131034250, MenuAction(5, t, this))
        addMenuItem(2131755295, hasExtraSegments && t.coordinates.size > 1, action = MenuAction(6, t, this))
        addMenuItem(2131755289, action = MenuAction(7, t, this))

        // Start/end come from the track, or from the stored locations when there is no track
        val start = t.coordinates.firstOrNull() ?: parseCoordinate(t.getStartLocation())
        addMenuItem(2131755296, start != null, action = MenuAction(8, t, this))

        val end = t.coordinates.lastOrNull() ?: parseCoordinate(t.getEndLocation())
        addMenuItem(2131755298, end != null, action = MenuAction(9, t, this))

        UiUtils.showPopupMenu(view, items)
    }

    companion object {
        const val TYPE_UNSPECIFIED = 0

        @JvmStatic
        fun isCurrentTrail(t: Trail): Boolean {
            if (!t.hasNoId()) {
                val current = CallbackExecutor.userInfo
                if (current?.id == t.userId) {
                    return true
                }
            }
            return false
        }

        // The list holds longitude first, then latitude
        @JvmStatic
        fun parseCoordinate(list: List<Double>): TrailCoordinate? {
            if (list.size < 2) {
                return null
            }
            return TrailCoordinate(list[1], list[0])
        }
    }
}
