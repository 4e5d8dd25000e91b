/*
 * Routes a one-argument callback to one of many small handlers, chosen by an integer case id, and
 * each handler casts the object captured at construction and the call argument to the types it
 * needs. The handlers cover config load results, building serializer descriptors, activity and
 * fragment UI updates, view-model state changes, photo picking and selection, and building the
 * whole footprint screen from an achievement state. The case id and captured object are fixed per
 * instance, so an instance always runs the same branch. If an id is paired with the wrong captured
 * type, the cast throws a ClassCastException when the callback is invoked. Most branches return
 * Unit; cases 0, 2, 4, 5 and 11 return a computed value, and case 1 returns whatever its block
 * returns.
 */
package dispatch

import android.animation.ValueAnimator
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import callbacks.CallbackHolder
import com.bumptech.glide.e_2
import com.mapbox.maps.CameraOptions
import com.velvefen.hikely.LiveTrackWatchActivity
import com.velvefen.hikely.MainActivity
import com.velvefen.hikely.NavigateActivity
import com.velvefen.ui.widget.TrackMapView
import config.ConfigListState
import app.boundary.RemoteConfig
import databinding.FragmentFootprintBinding
import forms.SubmitViewModel
import kotlin.math.roundToInt
import kotlinx.serialization.ContextualSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptor
import app.navigate.TaggedClickListener
import app.navigate.TrackingState
import app.location2.AppLogger
import photos.RequestBuilder
import app.model.HotWord
import app.model.Trail
import app.map2.LogLevel
import app.res.StringResources
import app.gpx.TrailsFragment
import app.trail.AnimatedTextUpdater
import screens.FootprintClickListener
import screens.FootprintFragment
import app.trail.FootprintUiState
import app.trail.FootprintViewModel
import app.trail.MapState
import app.trail.AchievementUiState
import app.trail.HikeViewModel
import app.trail.SearchFragment
import app.trail.TrailDetailFragment
import app.debug.DebugSettings
import sorting.SortComparator
import app.track.actions.ActionRunnable
import text.MatchGroupList
import app.map.search.MyTrailsFragment
import app.map.search.TrailPageLoader
import app.trail2.AltitudeChartView
import widgets.CityMapView
import app.trail2.ItemPickerSheet
import widgets.PeakChartView
import widgets.PhotoPickerFragment
import widgets.selectedIds
import widgets.setCities
import widgets.setPeaks
import widgets.updateSelection
import app.trail2.PickedPhoto
import app.trail2.TrailPhotoMediaItem

// 按 caseId 分发的单参回调，captured 为各分支捕获的对象
class DispatchFunction(val caseId: Int, val captured: Any?) : (Any?) -> Any? {

    /**
     * Wraps a no-argument block as case 1, so invoke ignores its argument and returns the block's
     * result directly.
     */
    constructor(block: () -> Any?) : this(1, block)

    /**
     * The unchecked-cast suppression covers the function-type and generic casts below. At runtime
     * these casts only check the raw interface or class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        // Any caseId not matched by 0 to 27, negatives included, falls through to the final
        // photo-selection branch, so an unknown id is treated as that case rather than rejected.
        return when (caseId) {
            // Compares by identity, not equality. An element that is the captured collection
            // itself yields the marker text, which avoids recursing into its own string form. Any
            // other element, null included, goes through Kotlin's null-safe toString, so null
            // becomes "null".
            0 -> if (p1 === captured as AbstractCollection<*>) "(this Collection)" else p1.toString()
            1 -> (captured as () -> Any?).invoke()
            // Returns the match group at the given index from the captured list; the argument must
            // be a non-null Int or the cast throws.
            2 -> (captured as MatchGroupList).get(p1 as Int)
            // Handles a config load failure: logs the error when logging is on, then clears both
            // busy flags on the captured config.
            3 -> {
                val error = p1 as String
                val config = captured as RemoteConfig
                // The log text is a fixed prefix followed by the error string.
                val msg = "\u9519\u8bef: " + error
                // A line is logged only when the logger is enabled, a log file sink exists and the
                // message is not blank. The sink then chooses between Android's debug log and its
                // own writeLog, with the same tag and message.
                if (AppLogger.enabled) {
                    val sink = AppLogger.logFile
                    if (sink != null && !msg.isBlank() && !"ConfigMgr".isBlank()) {
                        if (sink.useAndroidLog) {
                            Log.d("ConfigMgr", msg)
                        } else {
                            sink.writeLog(3, "ConfigMgr", msg)
                        }
                    }
                }
                // Both flags are reset even when logging is skipped, so a failed load never leaves
                // the config marked as loading or refreshing.
                config.loading = false
                config.refreshing = false
                Unit
            }
            // On success the list state keeps its other fields, drops any earlier error and takes
            // the captured list as its items.
            4 -> (p1 as ConfigListState).copy(error = null, items = captured as List<Nothing>)
            // On failure the items stay as they were and only the error text is set; a throwable
            // whose message is null yields a null error.
            5 -> (p1 as ConfigListState).copy(error = (captured as Throwable).message)
            6 -> {
                // The passed text is appended to a resource string, and the result is handed to
                // the captured String consumer.
                val message = StringResources.getString(2131755679) + (p1 as String)
                (captured as (String) -> Unit).invoke(message)
                Unit
            }
            7 -> {
                // After the d_2.J call, the captured callback is told of the failure with false
                // and an empty string; the argument is unused.
                com.bumptech.glide.d_2.J(LogLevel.Error, StringResources.getString(2131755679))
                (captured as (Boolean, String) -> Unit).invoke(false, "")
                Unit
            }
            // Copies only the annotations of the contextual serializer's descriptor; no elements
            // are added to the builder.
            8 -> {
                (p1 as ClassSerialDescriptorBuilder).annotations = (captured as ContextualSerializer<*>).descriptor.annotations
                Unit
            }
            // Makes the builder mirror the polymorphic serializer's descriptor: every element name
            // and element descriptor is copied, then the annotations.
            9 -> {
                val descriptor = (captured as PolymorphicSerializer<*>).descriptor
                // Elements are added in index order from 0 to elementsCount - 1, so each index in
                // the built descriptor matches the source. A descriptor with no elements adds
                // none.
                for (i in 0 until descriptor.elementsCount) (p1 as ClassSerialDescriptorBuilder).element(descriptor.getElementName(i), descriptor.getElementDescriptor(i))
                (p1 as ClassSerialDescriptorBuilder).annotations = descriptor.annotations
                Unit
            }
            // Same as the contextual case, but for any KSerializer.
            10 -> {
                (p1 as ClassSerialDescriptorBuilder).annotations = (captured as KSerializer<*>).descriptor.annotations
                Unit
            }
            11 -> {
                val index = p1 as Int
                val descriptor = captured as SerialDescriptor
                // Describes one element as its name, a colon and its descriptor's serial name. For
                // example, an element "id" whose descriptor is "kotlin.Int" gives "id:
                // kotlin.Int".
                descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).serialName
            }
            12 -> {
                // Puts the live-track screen into the error state and then refreshes its UI; the
                // argument is unused.
                val activity = captured as LiveTrackWatchActivity
                activity.state = TrackingState.ERROR
                activity.refreshUi()
                Unit
            }
            13 -> {
                // The Boolean argument shows or hides the main activity's loading view. GONE also
                // takes the view out of layout instead of leaving blank space.
                val visible = p1 as Boolean
                val binding = (captured as MainActivity).binding
                (binding.loadingView as View).visibility = if (visible) View.VISIBLE else View.GONE
                Unit
            }
            14 -> {
                val activity = captured as NavigateActivity
                // The nullable trail is passed to an ActionRunnable with case 12, which is posted
                // to the UI thread, so this handler may itself be called off the main thread.
                activity.runOnUiThread(ActionRunnable(12, activity, p1 as Trail?))
                Unit
            }
            15 -> {
                val message = "Network request failed: " + (p1 as String)
                // The loader's own loading flag is cleared first. Then the owner, if any, is told
                // for the loader's page number to stop loading and to show the message. With no
                // owner, only the flag changes.
                val loader = captured as TrailPageLoader
                loader.loading = false
                loader.owner?.setLoading(loader.pageNo, false)
                loader.owner?.showError(loader.pageNo, message)
                Unit
            }
            // Asks the captured fragment to update its list; the argument is unused.
            16 -> {
                (captured as MyTrailsFragment).updateList()
                Unit
            }
            17 -> {
                // Rebuilds the whole footprint screen in code from one achievement state. It
                // builds, in order, a header with animated totals, an optional notice, a peak
                // card, an altitude card, a badge grid and a city card, each added only under its
                // own conditions.
                val state = p1 as AchievementUiState
                val fragment = captured as FootprintFragment
                // Runs only while the fragment's binding is set; the non-null assertions throw if
                // the view has been destroyed.
                val binding = fragment.binding!! as FragmentFootprintBinding
                // The progress view follows the state's loading flag, but the content below is
                // rebuilt for every state, loading or not.
                binding.progressView.visibility = if (state.loading) View.VISIBLE else View.GONE
                val content = (fragment.binding!! as FragmentFootprintBinding).content
                // All old children are removed first, so each new state replaces the previous
                // layout instead of stacking duplicate cards.
                content.removeAllViews()

                // 顶部渐变头部：总里程与概览
                val header = FrameLayout(fragment.requireContext())
                header.background = GradientDrawable(
                    GradientDrawable.Orientation.TL_BR,
                    intArrayOf(Color.rgb(20, 110, 58), Color.rgb(45, 154, 80), Color.rgb(80, 194, 112))
                )
                val sidePadding = e_2.f(20, fragment)
                // getIdentifier returns 0 when the system has no such dimension; the fallback
                // height then comes from an app dimension resource.
                val statusBarId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
                val statusBarHeight = if (statusBarId > 0) Resources.getSystem().getDimensionPixelSize(statusBarId)
                else Resources.getSystem().getDimensionPixelOffset(2131099750)
                // The status bar height is added to the header's top padding, so the totals start
                // below the status bar area on the gradient.
                header.setPadding(sidePadding, e_2.f(62, fragment) + statusBarHeight, e_2.f(20, fragment),
                    e_2.f(28, fragment))
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the full width
                // and wraps its height.
                content.addView(header, -1, -2)
                val headerColumn = LinearLayout(fragment.requireContext())
                // Vertical column with its children centred horizontally.
                headerColumn.orientation = 1
                headerColumn.gravity = 1
                header.addView(headerColumn, -1, -2)
                val distanceRow = LinearLayout(fragment.requireContext())
                // Centre gravity with horizontal orientation places the distance number and its
                // unit side by side in the middle.
                distanceRow.gravity = 17
                distanceRow.orientation = 0
                // Starts at "0.0" because the animator below counts up to the real distance.
                val distanceText = fragment.createText("0.0", 64, -1, 1)
                distanceText.typeface = Typeface.create(Typeface.DEFAULT, 1)
                distanceRow.addView(distanceText)
                val unitText = fragment.createText("km", 22, Color.argb(205, 255, 255, 255), 1)
                // The top padding lowers the smaller unit text beside the much larger number.
                unitText.setPadding(e_2.f(4, fragment), e_2.f(24, fragment), 0, 0)
                distanceRow.addView(unitText)
                headerColumn.addView(distanceRow)
                headerColumn.addView(fragment.createText(StringResources.getString(2131755031), 13,
                    Color.argb(150, 255, 255, 255), 0))
                val statsRow = LinearLayout(fragment.requireContext())
                statsRow.orientation = 0
                // Baseline alignment is turned off, so stat items of different heights are not
                // shifted to line up their text baselines.
                statsRow.isBaselineAligned = false
                statsRow.setPadding(0, e_2.f(12, fragment), 0, 0)
                headerColumn.addView(statsRow, -1, -2)
                // The gain text starts at "0m" and is kept in a variable because the gain animator
                // below drives it; the other stat texts are static.
                val gainText = fragment.createText("0m", 16, -1, 1)
                statsRow.addView(fragment.createStatItem(2131165417, gainText, StringResources.getString(2131755017)),
                    fragment.statItemParams())
                val stats = state.stats
                // Maximum altitude is shown as a plain number with "m"; for example, 2350 becomes
                // "2350m".
                val altitudeValue = "${stats.maxAltitude}m"
                val altitudeLabel = StringResources.getString(2131755022)
                statsRow.addView(fragment.createStatItem(2131165432, fragment.createText(altitudeValue, 16, -1, 1),
                    altitudeLabel), fragment.statItemParams())
                val hikesValue = StringResources.format(2131755019, stats.hikeCount)
                val hikesLabel = StringResources.getString(2131755020)
                statsRow.addView(fragment.createStatItem(2131165461, fragment.createText(hikesValue, 16, -1, 1),
                    hikesLabel), fragment.statItemParams())
                val citiesValue = StringResources.format(2131755012, stats.cityCount)
                val citiesLabel = StringResources.getString(2131755013)
                statsRow.addView(fragment.createStatItem(2131165447, fragment.createText(citiesValue, 16, -1, 1),
                    citiesLabel), fragment.statItemParams())
                // Both animators run for 900 ms from zero up to the stat value, and each has its
                // own AnimatedTextUpdater bound to the text it changes. A zero stat means the text
                // stays at its starting zero.
                val distanceAnimator = ValueAnimator.ofFloat(0.0f, stats.distanceKm.toFloat())
                distanceAnimator.duration = 900L
                distanceAnimator.addUpdateListener(AnimatedTextUpdater(distanceText, 1))
                distanceAnimator.start()
                val gainAnimator = ValueAnimator.ofInt(0, stats.totalElevationGain)
                gainAnimator.duration = 900L
                gainAnimator.addUpdateListener(AnimatedTextUpdater(gainText, 0))
                gainAnimator.start()

                val notice = state.notice
                // The notice row is added only when the state carries a notice text. It is styled
                // as a rounded box with a warm fill and border.
                if (notice != null) {
                    val noticeText = fragment.createText(notice, 13, fragment.requireContext().getColor(2131035142), 0)
                    noticeText.setPadding(e_2.f(16, fragment), e_2.f(10, fragment), e_2.f(16, fragment),
                        e_2.f(10, fragment))
                    noticeText.background = fragment.roundedBackground(Color.rgb(255, 248, 232), e_2.f(12, fragment),
                        Color.rgb(246, 206, 122), 1)
                    content.addView(noticeText, FootprintFragment.marginParams(fragment.horizontalMargin(),
                        e_2.f(14, fragment), fragment.horizontalMargin(), 0))
                }

                // 爬升卡片：已征服与下一座山峰
                val peakCard: ViewGroup = fragment.createCard()
                content.addView(peakCard, FootprintFragment.marginParams(fragment.horizontalMargin(),
                    e_2.f(16, fragment), fragment.horizontalMargin(), 0))
                val peakTitle = StringResources.getString(2131755027)
                // The subtitle formats the total elevation gain. The chart below receives the same
                // gain together with the view model's peak list.
                val peakSubtitle = StringResources.format(2131755016, stats.totalElevationGain)
                val primaryColor = fragment.primaryColor
                peakCard.addView(fragment.createCardHeader(2131165432, primaryColor, peakTitle, peakSubtitle))
                val peakChart = PeakChartView(fragment.requireContext())
                peakChart.setPeaks(fragment.viewModel.peaks, stats.totalElevationGain)
                peakCard.addView(peakChart, -1, e_2.f(340, fragment))
                val accentColor = fragment.accentColor
                // With zero gain, a single info row is shown. Otherwise the conquered peak and the
                // next peak are looked up in the list in its stored order.
                if (stats.totalElevationGain != 0) {
                    // The conquered peak is the last one in list order whose height is at most the
                    // gain, and the next peak is the first one higher than the gain. With heights
                    // 500, 1200 and 3000 and a gain of 1500, the conquered peak is 1200 and the
                    // next is 3000, with 3000 - 1500 = 1500 remaining.
                    val conquered = fragment.viewModel.peaks.filter { it.height <= stats.totalElevationGain }.lastOrNull()
                    if (conquered != null) {
                        peakCard.addView(fragment.createInfoRow(StringResources.getString(2131755030) + conquered.name +
                            " (" + conquered.height + "m)", 2131165397, primaryColor))
                    }
                    val next = fragment.viewModel.peaks.firstOrNull { it.height > stats.totalElevationGain }
                    if (next != null) {
                        val gain = stats.totalElevationGain
                        val height = next.height
                        val remaining = Math.max(0, height - gain)
                        val prefix = StringResources.getString(2131755025)
                        val remainingText = StringResources.format(2131755014, remaining)
                        peakCard.addView(fragment.createInfoRow(prefix + next.name + " " + height + "m \u00b7 " +
                            remainingText, 2131165427, Color.rgb(242, 149, 52)))
                    } else {
                        peakCard.addView(fragment.createInfoRow(StringResources.getString(2131755009), 2131165480,
                            accentColor))
                    }
                } else {
                    peakCard.addView(fragment.createInfoRow(StringResources.getString(2131755015), 2131165461,
                        primaryColor))
                }
                // The percentile row appears only for a positive value, rounded to a whole number;
                // for example, 62.4 shows as 62 and 62.5 as 63.
                if (stats.gainBeatPercent > 0.0) {
                    peakCard.addView(fragment.createInfoRow(StringResources.format(2131755029,
                        stats.gainBeatPercent.roundToInt()), 2131165496, Color.rgb(37, 164, 156)))
                }

                // 海拔卡片
                val altitudeCard: ViewGroup = fragment.createCard()
                content.addView(altitudeCard, FootprintFragment.marginParams(fragment.horizontalMargin(),
                    e_2.f(16, fragment), fragment.horizontalMargin(), 0))
                val altitudeTitle = StringResources.getString(2131755023)
                altitudeCard.addView(fragment.createCardHeader(2131165417, Color.rgb(25, 181, 208), altitudeTitle, null))
                val altitudeChart = AltitudeChartView(fragment.requireContext())
                altitudeChart.setMaxAltitude(stats.maxAltitude)
                altitudeCard.addView(altitudeChart, -1, e_2.f(210, fragment))
                // A non-positive maximum altitude shows only an info row under the chart.
                // Otherwise the number, its unit, the place and an optional percentile row follow.
                if (stats.maxAltitude <= 0) {
                    altitudeCard.addView(fragment.createInfoRow(StringResources.getString(2131755010), 2131165461,
                        Color.rgb(25, 181, 208)))
                } else {
                    val valueRow = LinearLayout(fragment.requireContext())
                    valueRow.orientation = 0
                    // Bottom gravity with horizontal orientation lines up the large number and the
                    // smaller "m" along their bottom edges; the unit's bottom padding lifts it
                    // slightly.
                    valueRow.gravity = 80
                    valueRow.setPadding(0, e_2.f(8, fragment), 0, 0)
                    valueRow.addView(fragment.createText(stats.maxAltitude.toString(), 30,
                        fragment.requireContext().getColor(2131035129), 1))
                    val meterText = fragment.createText("m", 18, Color.rgb(25, 181, 208), 1)
                    meterText.setPadding(e_2.f(4, fragment), 0, 0, e_2.f(3, fragment))
                    valueRow.addView(meterText)
                    altitudeCard.addView(valueRow)
                    val placeText = fragment.createText(StringResources.format(2131755008, stats.maxAltitudePlace), 13,
                        fragment.requireContext().getColor(2131035142), 0)
                    placeText.setPadding(0, e_2.f(3, fragment), 0, 0)
                    altitudeCard.addView(placeText)
                    if (stats.altitudeBeatPercent > 0.0) {
                        altitudeCard.addView(fragment.createInfoRow(StringResources.format(2131755029,
                            stats.altitudeBeatPercent.roundToInt()), 2131165496, Color.rgb(37, 164, 156)))
                    }
                }

                // 成就徽章网格
                val achievements = state.achievements
                // The badge card is skipped entirely when there are no achievements.
                if (!achievements.isEmpty()) {
                    val badgeCard: ViewGroup = fragment.createCard()
                    content.addView(badgeCard, FootprintFragment.marginParams(fragment.horizontalMargin(),
                        e_2.f(16, fragment), fragment.horizontalMargin(), 0))
                    // The header subtitle formats the unlocked count and the total, for example 3
                    // and 8.
                    val unlockedCount = achievements.count { it.unlocked }
                    badgeCard.addView(fragment.createCardHeader(2131165481, accentColor,
                        StringResources.getString(2131755024),
                        StringResources.format(2131755034, unlockedCount, achievements.size)))
                    val grid = GridLayout(fragment.requireContext())
                    grid.columnCount = 3
                    grid.setPadding(0, e_2.f(4, fragment), 0, 0)
                    badgeCard.addView(grid, -1, -2)
                    // sortedWith returns a sorted copy, so the state's list keeps its order. The
                    // grid fills its three columns row by row in the sorted order.
                    for (achievement in achievements.sortedWith(SortComparator(8))) {
                        val badge = LinearLayout(fragment.requireContext())
                        badge.orientation = 1
                        badge.gravity = 17
                        badge.setPadding(e_2.f(8, fragment), e_2.f(14, fragment), e_2.f(8, fragment),
                            e_2.f(14, fragment))
                        // Locked badges take their fill and border from theme colors and are drawn
                        // at 55% opacity. Unlocked badges use fixed warm colors at full opacity.
                        val fillColor = if (achievement.unlocked) Color.rgb(255, 250, 235)
                        else badge.context.getColor(2131035124)
                        val radius = e_2.f(14, fragment)
                        val strokeColor = if (achievement.unlocked) Color.argb(72, 214, 156, 18)
                        else badge.context.getColor(2131035126)
                        badge.background = fragment.roundedBackground(fillColor, radius, strokeColor, 1)
                        badge.alpha = if (achievement.unlocked) 1.0f else 0.55f
                        badge.isClickable = true
                        // The styled attributes are recycled once the ripple drawable has been
                        // read; the drawable itself is still used as the badge foreground.
                        val attrs = badge.context.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))
                        val ripple = attrs.getDrawable(0)
                        attrs.recycle()
                        badge.foreground = ripple
                        // Each badge's listener holds its own achievement together with the
                        // fragment.
                        badge.setOnClickListener(TaggedClickListener(2, achievement, fragment))
                        val iconFrame = FrameLayout(fragment.requireContext())
                        iconFrame.background = fragment.roundedBackground(
                            if (achievement.unlocked) Color.rgb(255, 235, 178) else Color.rgb(232, 232, 232),
                            e_2.f(31, fragment), null, 0)
                        val icon = ImageView(fragment.requireContext())
                        val iconName = achievement.icon
                        // The keywords are checked in order, ignoring case, and the first match
                        // wins. "Moon-Mountain" contains "moon" before "mountain" is tested, so it
                        // takes the moon branch's drawable. A name with none of the keywords gets
                        // the default drawable.
                        icon.setImageResource(
                            when {
                                iconName.contains("sunrise", ignoreCase = true) -> 2131165485
                                iconName.contains("moon", ignoreCase = true) -> 2131165493
                                iconName.contains("bolt", ignoreCase = true) -> 2131165479
                                iconName.contains("mountain", ignoreCase = true) -> 2131165432
                                iconName.contains("hiking", ignoreCase = true) -> 2131165461
                                iconName.contains("trophy", ignoreCase = true) -> 2131165481
                                iconName.contains("medal", ignoreCase = true) -> 2131165480
                                else -> 2131165397
                            }
                        )
                        // Unlocked icons are tinted with the accent color and locked ones grey.
                        icon.setColorFilter(if (achievement.unlocked) accentColor else Color.rgb(170, 170, 170))
                        icon.setPadding(e_2.f(15, fragment), e_2.f(15, fragment), e_2.f(15, fragment),
                            e_2.f(15, fragment))
                        // The icon and its frame use the same e_2.f(62, fragment) size; the icon
                        // is centred and inset by its padding.
                        iconFrame.addView(icon, FrameLayout.LayoutParams(e_2.f(62, fragment), e_2.f(62, fragment), 17))
                        badge.addView(iconFrame, LinearLayout.LayoutParams(e_2.f(62, fragment), e_2.f(62, fragment)))
                        val titleText = fragment.createText(achievement.title, 11,
                            fragment.requireContext().getColor(2131035129), 1)
                        titleText.gravity = 17
                        titleText.maxLines = 2
                        titleText.setPadding(0, e_2.f(8, fragment), 0, 0)
                        badge.addView(titleText, -1, -2)
                        val params = GridLayout.LayoutParams()
                        // Width 0 with weight 1 and an undefined start index gives every column an
                        // equal share of the grid width and lets GridLayout place each cell in
                        // turn.
                        params.width = 0
                        params.height = -2
                        params.columnSpec = GridLayout.spec(Int.MIN_VALUE, 1.0f)
                        val margin = e_2.f(4, fragment)
                        params.setMargins(margin, margin, margin, margin)
                        grid.addView(badge, params)
                    }
                }

                // 到访城市卡片
                val cities = state.cities
                // The city card is added only when at least one city is present, and the whole
                // card is clickable with a ripple foreground.
                if (!cities.isEmpty()) {
                    val cityCard = fragment.createCard()
                    cityCard.isClickable = true
                    cityCard.isFocusable = true
                    val attrs = fragment.requireContext()
                        .obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))
                    val ripple = attrs.getDrawable(0)
                    attrs.recycle()
                    cityCard.foreground = ripple
                    cityCard.setOnClickListener(FootprintClickListener(fragment, 0))
                    content.addView(cityCard, FootprintFragment.marginParams(fragment.horizontalMargin(),
                        e_2.f(16, fragment), fragment.horizontalMargin(), e_2.f(8, fragment)))
                    cityCard.addView(fragment.createCardHeader(2131165447, primaryColor,
                        StringResources.format(2131755018, cities.size), null))
                    val cityMap = CityMapView(fragment.requireContext())
                    cityMap.setCities(cities)
                    val mapHeight = e_2.f(190, fragment)
                    val mapParams = LinearLayout.LayoutParams(-1, mapHeight)
                    mapParams.topMargin = e_2.f(8, fragment)
                    cityCard.addView(cityMap, mapParams)
                    val cityGrid = GridLayout(fragment.requireContext())
                    cityGrid.columnCount = 2
                    cityGrid.setPadding(0, e_2.f(10, fragment), 0, 0)
                    cityCard.addView(cityGrid, -1, -2)
                    // Every city also appears as a chip in a two-column grid below the map, sized
                    // by the same equal-weight rule as the badges.
                    for (city in cities) {
                        val cityText = fragment.createText(city.name, 14,
                            fragment.requireContext().getColor(2131035129), 1)
                        cityText.setPadding(e_2.f(12, fragment), e_2.f(8, fragment), e_2.f(12, fragment),
                            e_2.f(8, fragment))
                        cityText.background = fragment.roundedBackground(Color.argb(22, 46, 166, 82),
                            e_2.f(12, fragment), null, 0)
                        // The first argument is a drawable resource shown to the left of the text;
                        // the zeros leave the other sides empty.
                        cityText.setCompoundDrawablesWithIntrinsicBounds(2131165447, 0, 0, 0)
                        cityText.compoundDrawablePadding = e_2.f(6, fragment)
                        val params = GridLayout.LayoutParams()
                        params.width = 0
                        params.height = -2
                        params.columnSpec = GridLayout.spec(Int.MIN_VALUE, 1.0f)
                        val margin = e_2.f(4, fragment)
                        params.setMargins(margin, margin, margin, margin)
                        cityGrid.addView(cityText, params)
                    }
                }
                // Bottom padding on the content is set last, after all the cards, so the final
                // card keeps a gap at the bottom of the screen.
                content.setPadding(0, 0, 0, e_2.f(24, fragment))
                Unit
            }
            18 -> {
                val viewModel = captured as FootprintViewModel
                // A new state with only the map state set replaces the old one, so all its other
                // fields take FootprintUiState's defaults.
                viewModel.mutableState.setValue(FootprintUiState(mapState = MapState.LOAD_FAILED))
                Unit
            }
            19 -> {
                val liveData = (captured as HikeViewModel).state
                // If no state has been set yet, the safe call leaves the value null; otherwise
                // only the loading flag is cleared.
                val current = liveData.value as AchievementUiState?
                liveData.value = current?.copy(isLoading = false)
                Unit
            }
            20 -> {
                // The hot word's title is searched with the source tag "HotWord"; the last
                // argument is passed as true.
                val keyword = (p1 as HotWord).title
                (captured as SearchFragment).performSearch(keyword, "HotWord", true)
                Unit
            }
            21 -> {
                val trail = p1 as Trail
                val activity = (captured as androidx.fragment.app.Fragment).requireActivity()
                // The trail is stored in DebugSettings.selectedTrail before the transaction. The
                // new TrailDetailFragment gets no arguments, so this field is the only place the
                // trail is handed over here.
                DebugSettings.selectedTrail = trail
                val detail = TrailDetailFragment()
                val transaction = activity.supportFragmentManager.beginTransaction()
                transaction.add(com.velvefen.hikely.R.id.main_container, detail)
                // Adding to the back stack lets Back remove the detail fragment.
                // commitAllowingStateLoss commits even after the activity has saved its state, at
                // the cost that the change can be lost if that state is restored.
                transaction.addToBackStack(null)
                transaction.commitAllowingStateLoss()
                Unit
            }
            // Clears the submitting flag; the argument is unused.
            22 -> {
                (captured as SubmitViewModel).submitting.setValue(false)
                Unit
            }
            // A missing callback is skipped; otherwise it is called with false.
            23 -> {
                ((captured as CallbackHolder).callback as ((Boolean) -> Unit)?)?.invoke(false)
                Unit
            }
            24 -> {
                (captured as TrailsFragment).reload()
                Unit
            }
            // The argument becomes the picker's selected index; it must be a non-null Int.
            25 -> {
                (captured as ItemPickerSheet).selectedIndex = p1 as Int
                Unit
            }
            26 -> {
                (captured as TrackMapView).applyCameraOptions(p1 as CameraOptions)
                Unit
            }
            27 -> {
                // Each media item is turned into a picked photo, and items for which buildPhoto
                // returns null are dropped.
                val items = p1 as Iterable<*>
                val resolver = captured as RequestBuilder
                val photos = ArrayList<PickedPhoto>()
                for (element in items) {
                    val item = element as TrailPhotoMediaItem
                    val photo = resolver.buildPhoto(item.uri, item.localId)
                    if (photo != null) {
                        photos.add(photo)
                    }
                }
                // The picked callback fires only when there is at least one photo and only if the
                // callback is set.
                if (!photos.isEmpty()) {
                    resolver.onPhotosPicked?.invoke(photos)
                }
                Unit
            }
            else -> {
                val item = p1 as TrailPhotoMediaItem
                val fragment = captured as PhotoPickerFragment
                // remove returns true when the id was already selected, which deselects it.
                // Otherwise the id is added, unless 20 are already chosen. With 20 selected,
                // tapping a new item does nothing, while tapping a selected one lowers the count
                // to 19.
                val id = item.id
                // 再次点击取消选中，否则最多选 20 项
                if (!fragment.selectedIds.remove(id)) {
                    if (fragment.selectedIds.size >= 20) {
                        // Returning early skips the adapter refresh and updateSelection, since
                        // nothing changed.
                        return Unit
                    }
                    fragment.selectedIds.add(id)
                }
                val adapter = fragment.adapter
                // The "selection_state" payload lets the adapter rebind only part of that row. An
                // id with no known position is not refreshed, but updateSelection still runs.
                val position = adapter.positionById[id]
                if (position != null) {
                    adapter.notifyItemChanged(position, "selection_state")
                }
                fragment.updateSelection()
                Unit
            }
        }
    }
}
