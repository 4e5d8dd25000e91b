/*
 * Shows one trail's detail screen with summary figures, an elevation-by-distance line chart, a map
 * with the track and photo points, an offline-download button and a photo panel. The trail comes
 * from a detail request for type 0, parsed in onLoadError, or from TrailStore for type 1. Both
 * paths go through showTrail: bindTrail fills the text at once, and renderChart draws the chart
 * and the map. The fields selectedPhotoPoint, expanded and the map container's height are shared
 * by these callbacks and decide which views are visible. onViewCreated also counts screen opens
 * for each app version and may schedule a rating prompt.
 */
package app.trail

import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.google.android.material.card.MaterialCardView
import com.velvefen.data.model.TrailCoordinate
import com.velvefen.hikely.R
import com.bumptech.glide.Glide
import com.bumptech.glide.d_2
import com.bumptech.glide.e_2
import com.bumptech.glide.f_2
import app.res.StringResources
import adapter.CompositeCallback
import app.common.AppUtils
import app.map2.ToolbarFragment
import app.map2.dpToPx
import app.binding.MapBinding
import app.model.DetailResponse
import app.model.PhotoPoint
import app.model.Trail
import app.boundary.ApiRequests
import app.boundary.BoundaryPackageLoader
import app.boundary.EventTracker
import app.boundary.OfflineTrailManager
import app.boundary.TrailStore
import app.cronet.ipc.ListUtils
import app.navigate.TaggedClickListener
import app.ViewAnimationListener
import app.observer.ResultObserver
import app.observer.TileRegionCallback
import app.map.search.SwitchObserver
import app.debug.DebugSettings
import app.location2.SharedPrefs
import format.DistanceFormatter
import app.request.ApiRequest
import java.util.Locale
import kotlin.math.roundToInt

/**
 * 轨迹详情页：轨迹信息、海拔图与地图展示
 * 调用方通过 param-id / param-type / param-title 传入参数
 */
class TrackDetailFragment : ToolbarFragment<MapBinding>() {
    val pageTag = "TrackDetailFragment"
    /**
     * Trail id from the "param-id" argument. createRequest and onLoadError need it to be non-empty
     * before they do anything with it.
     */
    var trailId: String? = null
    /**
     * Type 0 means the trail is fetched by createRequest. Type 1 means it is looked up locally in
     * TrailStore when onLoadError gets a null body. DEFAULT_TYPE matches 0.
     */
    var trailType = 0
    /**
     * Trail on display. renderChart, updateOfflineButton and the photo panel read it, so
     * showTrail's caller must assign it before calling.
     */
    var trail: Trail? = null

    lateinit var lineChart: LineChart
    /**
     * Keeps a second offline-state observer from being registered for the same view. onDestroyView
     * resets it.
     */
    var observing = false
    var touchTracking = false
    var downDownY = 0f
    var initialHeight = 0
    var dragging = false
    /**
     * Current height animation, kept so the next animateHeight call can cancel it first and two
     * animators never fight over the map container.
     */
    var heightAnimator: ValueAnimator? = null
    /**
     * Photo shown in the photo panel. null means the chart and map layout is shown instead, and
     * updatePhotoPoints clears it when the point is no longer in the trail.
     */
    var selectedPhotoPoint: PhotoPoint? = null
    /**
     * true when the map controls are shown and the stats, action and card views are hidden.
     * setExpanded applies it, and onDestroyView reapplies it without animation.
     */
    var expanded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts from DebugSettings.sampleTrail. A loaded trail replaces it in onLoadError.
        trail = DebugSettings.sampleTrail
        arguments?.let {
            trailId = it.getString("param-id")
            trailType = it.getInt("param-type", 0)
            it.getString("param-title")
        }
        forceRefresh = true
        hideNavigation = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        // The binding is created here and read with !! everywhere else. Methods that can run after
        // the view is gone (updateOfflineButton, updatePhotoPoints, postLayout, postSetHeight)
        // check it for null first.
        binding = MapBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        EventTracker.trackPageEnd("TrackDetailView")
        // Pending fade animations are cancelled so their end actions do not run against views that
        // are being torn down.
        binding!!.statsLayout.animate().cancel()
        binding!!.actionLayout.animate().cancel()
        binding!!.cardView.animate().cancel()
        // Puts the map controls back to the state that matches expanded, with no animation, before
        // the view goes away.
        binding!!.trackMap.setControlsHidden(!expanded, false)
        observing = false
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventTracker.trackPageStart("TrackDetailView")
        EventTracker.trackUserAction("TrackDetail")
        // 当前版本的详情页打开次数 +1
        val launchVersionName = try {
            // The version name keys the open counter. Any failure, or a null name, falls back to
            // "0.0.0", so the counter still works under that key.
            e_2.m().packageManager.getPackageInfo(e_2.m().packageName, 0).versionName ?: "0.0.0"
        } catch (e: Exception) { "0.0.0" }
        val playKey = "DetailPlayTimes_$launchVersionName"
        // The counter is incremented before the rating check further down reads it. With a
        // threshold of 20, the 20th open in a version is already enough.
        SharedPrefs.putInt(SharedPrefs.getInt(playKey, 0) + 1, playKey)
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, ResultObserver(5, this))
        // Checked again in bindTrail once the real trail is known. This first pass covers the
        // initial DebugSettings trail.
        binding!!.favoriteButton.setText(if (trail?.hasNoId() == true) R.string.import_file else R.string.favorite)
        binding!!.favoriteButton.setOnClickListener(TrackButtonListener(this, 0))
        binding!!.trackMap.setFullscreenEnabled(false)
        binding!!.trackMap.onPhotoPointClickListener = { CallbackHandler(this, 3)(it) }
        binding!!.trackMap.onMapClickListener = PhotoViewerCallback(this, 1)
        binding!!.statsLayout.post(DelayedUiAction(this, 4))
        binding!!.actionLayout.setOnClickListener(TrackButtonListener(this, 1))
        // The map gets track data only when there is at least one coordinate. An empty or null
        // list leaves it untouched.
        trail?.coordinates?.takeIf { it.isNotEmpty() }?.let(binding!!.trackMap::setTrackData)
        lineChart = binding!!.lineChart
        // 卡片初始高度 200dp
        val layoutParams = binding!!.heroCard.layoutParams
        // Fixed starting height for the hero card, applied by reassigning layoutParams so the view
        // picks up the change.
        layoutParams.height = e_2.k(200)
        binding!!.heroCard.layoutParams = layoutParams
        // The system touch slop is passed to the touch listener on touchLayout, giving it the
        // platform's distance threshold for movement.
        val touchSlop = ViewConfiguration.get(requireContext()).scaledTouchSlop
        binding!!.touchLayout.setOnTouchListener(TouchListener(this, touchSlop))
        binding!!.cardView.post(DelayedUiAction(this, 0))
        lineChart.setNoDataText("")
        lineChart.setOnChartValueSelectedListener(CompositeCallback(8, this))
        // The flag stops a second observer on the offline status for the same view; it is cleared
        // when the view is destroyed.
        if (!observing) {
            observing = true
            // The observer is tied to viewLifecycleOwner, so it is removed when the view is
            // destroyed, matching the reset of observing in onDestroyView.
            OfflineTrailManager.getInstance().state.observe(viewLifecycleOwner, SwitchObserver(CallbackHandler(this, 0), 4))
        }
        binding!!.mapButton.setOnClickListener(TrackButtonListener(this, 2))
        // Applies the stored expanded state instantly so a recreated view matches it without
        // replaying the fade.
        setExpanded(expanded, false)
        TrailStore.instance.currentIdData.observe(viewLifecycleOwner, SwitchObserver(CallbackHandler(this, 4), 4))
        // --- 评分弹窗：满足条件时延迟弹出 ---

        // 1. 获取当前版本号，准备拼接 KEY
        val currentVersionName = try {
            // Computed the same way as launchVersionName, so playTimesKey here is the key the
            // counter was just written under.
            e_2.m().packageManager.getPackageInfo(e_2.m().packageName, 0).versionName ?: "0.0.0"
        } catch (e: Exception) { "0.0.0" }

        val rateVersionKey = "UserHasRatedThisVer_$currentVersionName"
        val playTimesKey = "DetailPlayTimes_$currentVersionName"

        // 2. 判断当前版本，用户是否已经给过评分了？
        val hasRatedInThisVersion = SharedPrefs.getBoolean(rateVersionKey, false)

        if (!hasRatedInThisVersion) {
            // 3. 次数阈值
            val threshold = f_2.p().c(20, "AppRating", "Threshold") // 默认 20 次
            val playTimes = SharedPrefs.getInt(playTimesKey, 0)

            // 4. 判断是否过了静默期
            val currentTimeInSeconds = System.currentTimeMillis() / 1000
            // A missing value reads as 0, so timeSinceLastShow is the full epoch seconds and the
            // quiet period counts as passed.
            val lastShowTime = SharedPrefs.getLong("Rating-LastShowTime", 0L)
            val timeSinceLastShow = currentTimeInSeconds - lastShowTime

            // 静默天数，默认 7 天，转为秒
            val silenceDays = f_2.p().c(7, "AppRating", "SilenceDay")
            // With the default 7 days this is 7 × 24 × 3600 = 604800 seconds.
            val silenceSeconds = (silenceDays * 24 * 3600).toLong()

            // Strictly greater. Exactly 604800 seconds since the last prompt still counts as
            // within the quiet period.
            val isSilent = timeSinceLastShow > silenceSeconds

                // 只有在“未评分(!hasRated)”且“达到阈值(playTimes >= threshold)”且“过了静默期(isSilent)”时，才弹窗
                if (playTimes >= threshold && isSilent) {
                    // 5. 延迟 300 毫秒弹出
                    Handler(Looper.getMainLooper()).postDelayed(DelayedUiAction(this, 2), 300)
                }
        }
        // Listens for "trail_edit_result" from the parent fragment manager only while this view
        // lives.
        parentFragmentManager.setFragmentResultListener("trail_edit_result", viewLifecycleOwner) { key, result -> TrailActionListener(this, 1)(key, result) }
    }


    override fun onPageHidden() {
    }

    override fun createRequest(): ApiRequest? {
        // Only type 0 trails with a non-empty id get a network request. A null request leaves type
        // 1 trails to the null-body branch of onLoadError.
        if (trailType != 0) return null
        val id = trailId
        return if (!id.isNullOrEmpty()) ApiRequests.createDetailRequest("trail", id, false) else null
    }

    override fun onLoadError(body: String?) {
        // A null body means no response text is available. For a type 1 trail the local copy is
        // shown with restored = true. Other types just stop here.
        if (body == null) {
            if (trailType == 1) {
                val id = trailId
                if (!id.isNullOrEmpty()) {
                    trail = TrailStore.instance.findTrail(id)
                    trail?.let { showTrail(it, true) }
                }
            }
            return
        }
        // A non-null body is parsed as a DetailResponse wrapping a Trail. Its detail replaces the
        // current trail and is shown with restored = false.
        trail = json.decodeFromString(DetailResponse.serializer(Trail.serializer()), body).detail
        trail?.let { showTrail(it, false) }
    }

    override fun onBackButtonReady() {
        backButton?.visibility = View.VISIBLE
    }

    override fun onMenuButtonReady() {
        closeButton?.visibility = View.GONE
    }

    override fun onPageReady() {
        AppUtils.updateStatusBar(activity, false)
    }

    /**
     * The offline button has three states: downloaded (disabled, done icon and tint), in progress
     * (disabled, percentage) and idle (enabled only when the trail has coordinates).
     */
    fun updateOfflineButton(downloaded: Boolean, progress: Int? = null) {
        if (binding == null) return
        val hasTrack = trail?.coordinates?.isNotEmpty() == true
        if (downloaded) {
            binding!!.rateButton.isEnabled = false
            binding!!.rateButton.text = StringResources.getString(R.string.offline_download)
            binding!!.rateButton.icon = requireContext().getDrawable(R.drawable.ic_offline_done)
            binding!!.rateButton.iconTint = ColorStateList.valueOf(requireActivity().getColor(R.color.offline_done))
        } else if (progress != null) {
            binding!!.rateButton.isEnabled = false
            binding!!.rateButton.text =
                StringResources.getString(R.string.offline_download) + " " + progress.coerceIn(0, 100) + "%"
            binding!!.rateButton.icon = requireContext().getDrawable(R.drawable.ic_offline)
        } else {
            binding!!.rateButton.isEnabled = hasTrack
            binding!!.rateButton.text = StringResources.getString(R.string.offline_download)
            binding!!.rateButton.icon = requireContext().getDrawable(R.drawable.ic_offline)
            binding!!.rateButton.iconTint = ColorStateList.valueOf(binding!!.rateButton.currentTextColor)
        }
        // The in-progress branch sets no tint itself, so it gets the button's current text color
        // here, the same tint as the idle state.
        if (!downloaded && progress != null) {
            binding!!.rateButton.iconTint = ColorStateList.valueOf(binding!!.rateButton.currentTextColor)
        }
    }

    fun showTrail(trail: Trail, restored: Boolean) {
        // Any stored offline region for this trail is dropped before the new data is bound.
        OfflineTrailManager.removeTrailRegion(OfflineTrailManager.getInstance(), trail)
        bindTrail(trail)
        if (restored) {
            // A restored trail renders its chart after 200 ms. The callback checks binding and
            // isAdded because the view may be destroyed by then.
            Handler(Looper.getMainLooper()).postDelayed({ if (binding != null && isAdded) renderChart(trail) }, 200)
            return
        }
        // A freshly loaded trail instead starts a package download for its id and track, with the
        // results handed to a CallbackHandler.
        BoundaryPackageLoader.getInstance().downloadPackage(trail.id, trail.decodedTrack, trail.trackUrl, CallbackHandler(this, 1))
    }

    fun bindTrail(trail: Trail) {
        binding!!.titleText.text = trail.distanceText
        binding!!.elevationGainText.text = trail.elevationGain.roundToInt().toString()
        // Moving time is preferred. When moveTime is 0 or negative, totalTime is used: moveTime 0
        // with totalTime 3600 formats 3600.
        val durationSeconds = if (trail.moveTime > 0) trail.moveTime else trail.totalTime
        binding!!.durationText.text = DistanceFormatter.formatDuration(durationSeconds)
        // One decimal plus the meter unit, with the default locale's decimal separator. For
        // example, 1234.56 becomes "1234.6" followed by the unit text.
        binding!!.distanceText.text = String.format(
            Locale.getDefault(),
            "%.1f%s",
            trail.maxElevation,
            StringResources.getString(R.string.unit_meter)
        )
        // The view is looked up by id and may be absent, so the text is set only when it exists.
        binding!!.root.findViewById<TextView?>(R.id.sub_title)?.text = trail.displayTitle
        binding!!.favoriteButton.setText(if (trail.hasNoId()) R.string.import_file else R.string.favorite)
        updatePhotoPoints(trail)
    }

    fun renderChart(trail: Trail) {
        // Reads the fragment's trail field, not the parameter, for the chart. The parameter feeds
        // the map calls after this block.
        this.trail?.let { displayTrail ->
            val coordinateData = TrailCoordinate.fromCoordinates(displayTrail.coordinates)
            val distances = coordinateData.first
            val elevations = coordinateData.second

            if (distances.isNotEmpty()) {
                val entries = ArrayList<Entry>(distances.size)
                distances.indices.forEach { index ->
                    val distance = distances[index].toFloat()
                    val elevation = elevations[index].toFloat()
                    // 数据中保存点序号
                    entries.add(Entry(distance, elevation, index))
                }

                val textColor = requireActivity().getColor(R.color.textSecondary)
                val dataSet = LineDataSet(entries, "")

                dataSet.setColor(requireActivity().getColor(R.color.color_theme))
                dataSet.setDrawValues(false)
                dataSet.setDrawCircles(false)
                dataSet.setLineWidth(2f)


                dataSet.setDrawFilled(true)
                dataSet.setFillAlpha(70)
                dataSet.setFillColor(requireActivity().getColor(R.color.color_theme))

                dataSet.setHighLightColor(requireActivity().getColor(R.color.chart_highlight))
                dataSet.setHighlightLineWidth(1.5f)

                lineChart.setData(LineData(dataSet))

                val xAxis = lineChart.getXAxis()
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
                xAxis.setDrawGridLines(false)
                xAxis.setTextColor(textColor)
                xAxis.setDrawLabels(true)
                // Granularity 1 stops the x axis from labelling steps smaller than one unit.
                xAxis.setGranularity(1.0f)
                xAxis.setGranularityEnabled(true)
                xAxis.setValueFormatter(AxisFormatter(0))

                val yAxis = lineChart.getAxisLeft()
                yAxis.setDrawGridLines(false)
                yAxis.setTextColor(textColor)
                yAxis.setDrawLabels(false)
                lineChart.getAxisRight().setEnabled(false)

                lineChart.setDrawGridBackground(false)

                lineChart.setTouchEnabled(true)
                lineChart.setDragEnabled(true)
                // Touch and drag are on but scaling is off, so the user can scrub along the line
                // without zooming.
                lineChart.setScaleEnabled(false)
                lineChart.getDescription().setEnabled(false)
                lineChart.getLegend().setEnabled(false)
                lineChart.animateX(700)
                lineChart.invalidate()

                binding!!.distanceText.text = String.format(
                    Locale.getDefault(),
                    "%.1f%s",
                    displayTrail.maxElevation,
                    StringResources.getString(R.string.unit_meter)
                )

            } else {

                // With no distances the chart is cleared. The text and map updates that follow
                // still run.
                lineChart.clear()
                binding!!.chartEmptyView.visibility = View.GONE
            }
        }
        binding!!.trackMap.setTrackData(trail.coordinates)
        // A trail without points clears the map's photo markers by passing an empty list.
        binding!!.trackMap.setPhotoPoints(trail.points ?: emptyList())
        binding!!.trackMap.setSelectedPhotoPoint(selectedPhotoPoint)
        this.trail?.let { currentTrail ->
            val regionId = currentTrail.key.let { if (it.endsWith("_outdoor")) it else "${it}_outdoor" }
            OfflineTrailManager.getInstance().tileStore.getTileRegion(regionId, TileRegionCallback(TrailActionListener(this, 0)))
            binding!!.rateButton.setOnClickListener(TaggedClickListener(6, this, currentTrail))
            // The offline button can only be used when the trail has coordinates.
            binding!!.rateButton.isEnabled = !currentTrail.coordinates.isNullOrEmpty()
        }
        postLayout()
    }

    /**
     * Rebuilds the photo panel, or switches back to the chart and map layout, based on the trail's
     * points and selectedPhotoPoint.
     */
    fun updatePhotoPoints(trail: Trail?) {
        if (binding == null) return
        val points = trail?.points ?: emptyList()
        // A selection whose id no longer appears in the points is dropped, so the panel never
        // shows a photo that is gone.
        if (selectedPhotoPoint != null && points.none { it.id == selectedPhotoPoint?.id }) {
            selectedPhotoPoint = null
        }
        binding!!.trackMap.setPhotoPoints(points)
        binding!!.trackMap.setSelectedPhotoPoint(selectedPhotoPoint)
        // The photo panel needs both points and a valid selection. Otherwise the touch, divider
        // and info views are shown instead.
        val hasPhoto = points.isNotEmpty() && selectedPhotoPoint != null
        binding!!.touchLayout.visibility = if (hasPhoto) View.GONE else View.VISIBLE
        binding!!.photoPanel.visibility = if (hasPhoto) View.VISIBLE else View.GONE
        binding!!.divider.visibility = if (hasPhoto) View.GONE else View.VISIBLE
        binding!!.infoLayout.visibility = if (hasPhoto) View.GONE else View.VISIBLE
        if (hasPhoto) {
            binding!!.mapContainer.visibility = View.GONE
            binding!!.chartEmptyView.visibility = View.GONE
            // While a photo is shown, the map's selected index is cleared and the map and
            // empty-chart views are hidden.
            binding!!.trackMap.setSelectedIndex(null)
            if (selectedPhotoPoint != null && points.isNotEmpty()) {
                // Cards are rebuilt from scratch each time, so each point appears exactly once and
                // the styling follows the current selection.
                binding!!.photoList.removeAllViews()
                points.forEach { point ->
                    val selected = point.id == selectedPhotoPoint?.id
                    binding!!.photoList.addView(
                        FrameLayout(requireContext()).apply {
                            layoutParams = LinearLayout.LayoutParams(e_2.k(210), e_2.k(150)).apply {
                                marginStart = e_2.k(8)
                                marginEnd = e_2.k(8)
                            }
                            // The selected card is scaled to 1.06, lifted slightly and fully
                            // opaque. The others are scaled to 0.9 with 0.84 alpha.
                            scaleX = if (selected) 1.06f else 0.9f
                            scaleY = if (selected) 1.06f else 0.9f
                            translationY = if (selected) e_2.k(-2).toFloat() else 0f
                            alpha = if (selected) 1f else 0.84f
                            if (selected) addView(View(requireContext()).apply {
                                layoutParams = FrameLayout.LayoutParams(-1, -1)
                                background = GradientDrawable().apply {
                                    shape = GradientDrawable.RECTANGLE
                                    cornerRadius = e_2.k(18).toFloat()
                                    setColor(0x262196F3)
                                }
                            })
                            addView(MaterialCardView(requireContext()).apply {
                                layoutParams = FrameLayout.LayoutParams(-1, -1)
                                radius = e_2.k(14).toFloat()
                                cardElevation = (if (selected) e_2.k(12) else e_2.k(1)).toFloat()
                                strokeWidth = if (selected) e_2.k(5) else e_2.k(1)
                                strokeColor = requireContext().getColor(if (selected) R.color.color_theme else R.color.white)
                                addView(ImageView(requireContext()).apply {
                                    layoutParams = ViewGroup.LayoutParams(-1, -1)
                                    scaleType = ImageView.ScaleType.CENTER_CROP
                                    // The 1080 image URL is tried first. If it comes back as an
                                    // empty string, the 300 URL is used.
                                    Glide.with(context).load(point.buildImageUrl(1080).ifEmpty { point.buildImageUrl(300) }).placeholder(R.color.photoItemPlaceholder).error(R.color.photoItemError).centerCrop().into(this)
                                })
                                addView(View(requireContext()).apply {
                                    layoutParams = FrameLayout.LayoutParams(-1, -1)
                                    background = GradientDrawable(
                                        GradientDrawable.Orientation.TOP_BOTTOM,
                                        intArrayOf(0x33000000, 0x11000000, 0x88000000.toInt())
                                    )
                                })
                                // The altitude label is added only for points with an elev value,
                                // formatted to one decimal, for example 812.0 m.
                                point.elev?.let { altitude ->
                                    addView(TextView(requireContext()).apply {
                                        layoutParams = FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.END).apply {
                                            topMargin = e_2.k(10)
                                            marginEnd = e_2.k(12)
                                        }
                                        text = String.format(Locale.getDefault(), "%.1f m", altitude.toDouble())
                                        setTextColor(0xFFFFFFFF.toInt())
                                        textSize = 12f
                                        setShadowLayer(8f, 0f, 0f, 0xFF000000.toInt())
                                    })
                                }
                                addView(TextView(requireContext()).apply {
                                    layoutParams = FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM).apply {
                                        marginStart = e_2.k(14)
                                        marginEnd = e_2.k(14)
                                        bottomMargin = e_2.k(12)
                                    }
                                    text = point.title ?: ""
                                    setTextColor(0xFFFFFFFF.toInt())
                                    textSize = 14f
                                    maxLines = 2
                                    setShadowLayer(10f, 0f, 0f, 0xFF000000.toInt())
                                })
                            })
                            // The pin icon appears only when the point's loc has at least two
                            // entries.
                            if ((point.loc?.size ?: 0) >= 2) {
                                addView(ImageView(requireContext()).apply {
                                    layoutParams = FrameLayout.LayoutParams(e_2.k(20), e_2.k(27), Gravity.BOTTOM or Gravity.START).apply {
                                        marginStart = e_2.k(10)
                                        bottomMargin = e_2.k(12)
                                    }
                                    setImageResource(R.drawable.icon_pin)
                                    alpha = 0.82f
                                })
                            }
                            if (selected) {
                                addView(View(requireContext()).apply {
                                    layoutParams = FrameLayout.LayoutParams(e_2.k(26), e_2.k(26), Gravity.TOP or Gravity.START).apply {
                                        marginStart = e_2.k(12)
                                        topMargin = e_2.k(12)
                                    }
                                    background = GradientDrawable().apply {
                                        shape = GradientDrawable.OVAL
                                        setColor(requireContext().getColor(R.color.color_theme))
                                        setStroke(e_2.k(2), requireContext().getColor(R.color.white))
                                    }
                                })
                                addView(View(requireContext()).apply {
                                    layoutParams = FrameLayout.LayoutParams(e_2.k(10), e_2.k(10), Gravity.TOP or Gravity.START).apply {
                                        marginStart = e_2.k(20)
                                        topMargin = e_2.k(20)
                                    }
                                    background = GradientDrawable().apply {
                                        shape = GradientDrawable.OVAL
                                        setColor(requireContext().getColor(R.color.white))
                                    }
                                })
                            }
                            // Each card's click goes to TaggedClickListener with code 7 and that
                            // card's point.
                            setOnClickListener(TaggedClickListener(7, this@TrackDetailFragment, point))
                        }
                    )
                }
                // Scrolling is posted so it runs after the new cards are laid out and have
                // positions. It scrolls so the selected card's left edge sits a fixed offset from
                // the start. A selection with no matching index does not scroll.
                points.indexOfFirst { it.id == selectedPhotoPoint?.id }.takeIf { it >= 0 }?.let { binding!!.photoScroll.post { it.run { (binding!!.photoList.getChildAt(this) as? FrameLayout)?.let { child -> binding!!.photoScroll.scrollTo(child.left - e_2.k(16), 0) } } } }
            }
        } else {
            // Without a photo, the map container is visible only when its height is above zero.
            binding!!.mapContainer.visibility = if (getCurrentHeight() == 0) View.GONE else View.VISIBLE
        }
        postLayout()
    }

    /**
     * expand = true reveals the map controls and fades the stats, action and card views out. false
     * does the reverse.
     */
    fun setExpanded(expand: Boolean, animate: Boolean) {
        expanded = expand
        binding!!.trackMap.setControlsHidden(!expand, animate)

        // Stats and action views slide up by 8 dp as they hide. The card slides down by 24 dp.
        animateVisibility(binding!!.statsLayout, expand, -dpToPx(8f).toFloat(), animate)
        animateVisibility(binding!!.actionLayout, expand, -dpToPx(8f).toFloat(), animate)
        animateVisibility(binding!!.cardView, expand, dpToPx(24f).toFloat(), animate)
    }

    fun animateVisibility(
        target: ViewGroup,
        expand: Boolean,
        offset: Float,
        animate: Boolean
    ) {
        // Cancelling first means a quick toggle reverses the current fade from where it is, with
        // no stale end action.
        target.animate().cancel()
        if (!animate) {
            // The no-animation path sets the final values at once. Hidden views end INVISIBLE, so
            // their layout space is kept.
            target.alpha = if (expand) 0f else 1f
            target.translationY = if (expand) offset else 0f
            target.visibility = if (expand) View.INVISIBLE else View.VISIBLE
            return
        }

        // Hiding uses 180 ms accelerate and only sets INVISIBLE at the end. Showing sets VISIBLE
        // first, then fades in over 240 ms with decelerate.
        if (expand) {
            target.animate()
                .alpha(0f)
                .translationY(offset)
                .setDuration(180)
                .setInterpolator(AccelerateInterpolator())
                .withEndAction { target.visibility = View.INVISIBLE }
                .start()
        } else {
            target.visibility = View.VISIBLE
            target.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(240)
                .setInterpolator(DecelerateInterpolator())
                .start()
        }
    }

    fun animateHeight(height: Int) {
        val currentHeight = getCurrentHeight()
        // No animation is needed at the target height, but setMapHeight still runs so the
        // visibility and layout rules are applied.
        if (currentHeight == height) {
            setMapHeight(height, true)
            return
        }
        heightAnimator?.cancel()
        val animator = ValueAnimator.ofInt(currentHeight, height)
        animator.duration = 180
        animator.addUpdateListener(ViewAnimationListener(5, this))
        animator.start()
        // The animator is stored after start. Each frame goes through ViewAnimationListener with
        // code 5.
        heightAnimator = animator
    }

    fun setMapHeight(height: Int, layout: Boolean) {
        // Heights are clamped to between 0 and e_2.k(200). For example, -30 becomes 0, which hides
        // the container, hides the empty-chart view and clears the map's selected index.
        val nextHeight = height.coerceIn(0, e_2.k(200))
        // The container stays hidden while a photo is selected, even at a non-zero height.
        binding!!.mapContainer.visibility =
            if (selectedPhotoPoint == null && nextHeight != 0) View.VISIBLE else View.GONE
        if (nextHeight == 0) {
            binding!!.chartEmptyView.visibility = View.GONE
            binding!!.trackMap.setSelectedIndex(null)
        }
        val layoutParams = binding!!.mapContainer.layoutParams
        layoutParams.height = nextHeight
        binding!!.mapContainer.layoutParams = layoutParams
        binding!!.heroCard.translationY = 0f
        if (layout) {
            postLayout()
        }
    }

    fun getCurrentHeight(): Int {
        // Negative layout heights such as MATCH_PARENT (-1) and WRAP_CONTENT (-2) are reported as
        // 0, so callers only see real pixel heights.
        return if (binding!!.mapContainer.layoutParams.height < 0) 0 else binding!!.mapContainer.layoutParams.height
    }

    fun postLayout() {
        // Returns without posting when the view is gone.
        val currentBinding = binding ?: return
        currentBinding.root.post(DelayedUiAction(this, 3))
    }

    fun postSetHeight(height: Long, layout: Boolean) {
        val currentBinding = binding ?: return
        // Posts a HeightRunnable carrying the height and layout flag to the root view. It is
        // skipped when there is no binding.
        currentBinding.root.post(HeightRunnable(this, layout, height))
    }

    fun clearSelectedPhoto() {
        // Returns early when nothing is selected, so no needless rebuild of the panel happens.
        if (selectedPhotoPoint == null) return
        selectedPhotoPoint = null
        binding!!.trackMap.setSelectedPhotoPoint(null)
        // updatePhotoPoints then swaps back to the chart and map layout, because hasPhoto is now
        // false.
        updatePhotoPoints(trail)
    }

    companion object {
        const val DEFAULT_TYPE = 0
    }
}
