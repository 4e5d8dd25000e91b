/*
 * Performs one of several handler-posted follow-ups chosen by an integer type, casting three
 * untyped arguments back per branch. The branches install a downloaded update, start an emoji
 * metadata load on a given executor, and apply a controller's final state to its fragment's view.
 * Others finish a view transition, forward a lifecycle state, select a map region, apply a loaded
 * track to a 3D trail view, and fetch or clear a trail list. The two private extension properties
 * at the end read hidden emoji members by reflection, so the load branch can reach the loader's
 * context and a config's loader.
 */
package app.update

import android.app.Activity
import android.view.View
import app.boundary.TrackResultHandler
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.EmojiCompat.MetadataRepoLoader as h
import com.mapbox.common.LifecycleMonitorAndroid
import com.mapbox.common.LifecycleMonitoringState
import com.mapbox.geojson.Point
import app.location2.AppLogger
import app.location2.NetworkTasks
import app.location2.fetchNetwork
import app.binding.Hiking3DBinding
import app.update.AppUpdateInstaller.downloadInProgress
import app.update.AppUpdateInstaller.installListener
import app.update.AppUpdateInstaller.installOrRequestPermission
import android.util.Log
import effects.AnimationInfo
import effects.Controller
import effects.EffectsController
import emoji.LoaderCallbackWrapper
import app.geo.BoundaryBounds
import app.trail2.TrailListFragment
import app.model.Track
import app.model.Trail
import app.model.TrailList
import app.request.ApiRequest
import app.trail.Hiking3DFragment
import app.trail.ExploreFragment as FootprintFragment
import app.trail.TrailEditAction
import app.fragment.FragmentUtils
import java.io.File
import java.util.concurrent.ThreadPoolExecutor

/**
 * Runnable posted to a handler; [type] selects the action it performs.
 */
class MapViewUiTask(
    @JvmField val one: Any?,
    @JvmField val two: Any?,
    @JvmField val three: Any?,
    @JvmField val type: Int
) : Runnable {

    /**
     * Shorthand used after a silent download; fixes type 0, the install branch.
     */
    constructor(activity: Activity, apkFile: File, info: AppUpdateInfo) : this(activity, apkFile, info, 0)

    override fun run() {
        when (type) {
            0 -> {
                val activity = one as Activity
                val apkFile = two as File
                val info = three as AppUpdateInfo
                // Clears the shared download state before handing the file and the update's
                // version code to installOrRequestPermission.
                downloadInProgress = false
                installListener = null
                installOrRequestPermission(
                    activity,
                    apkFile,
                    info.versionCode
                )
            }
            1 -> {
                // These three casts sit outside the try, so a wrong argument type throws out of
                // run instead of reaching callback.onFailed.
                val loader = one as h
                val callback = two as EmojiCompat.MetadataRepoLoaderCallback
                val executor = three as ThreadPoolExecutor
                try {
                    // create returns null when no font provider is found; that case is turned into
                    // an exception so the catch below reports it.
                    val config = DefaultEmojiCompatConfig.create(loader.a) ?: throw RuntimeException(
                        "EmojiCompat font provider not available on this device."
                    )
                    // The executor is set under the loader's lock before the load is started.
                    config.setLoadingExecutor(executor)
                    // Loading proceeds from here; results reach callback through
                    // LoaderCallbackWrapper, which also receives the executor.
                    config.repoLoader.load(LoaderCallbackWrapper(callback, executor))
                } catch (t: Throwable) {
                    // On any failure, including a missing provider or a failed reflective lookup,
                    // the callback is told and the executor is shut down, since no load will use
                    // it.
                    callback.onFailed(t)
                    executor.shutdown()
                }
            }
            2 -> {
                val stackTrip = one as ArrayList<*>
                val b = two as Controller
                // Acts only if the controller is still listed; removing it first means a second
                // run for the same controller does nothing.
                if (stackTrip.contains(b)) {
                    stackTrip.remove(b)
                    // requireView throws if the fragment has no view at this point.
                    val view = b.fragment.requireView()
                    val operation = b.finalState
                    FragmentUtils.apply(
                        view,
                        operation
                    )
                }
            }
            // Ends the container's transition for the view first, then marks the animation info
            // complete.
            3 -> (one as EffectsController).container.endViewTransition(two as View).also {
                (three as AnimationInfo).complete()
            }
            4 -> LifecycleMonitorAndroid.c(
                one as Map.Entry<*, *>,
                two as LifecycleMonitoringState,
                three as String
            )
            5 -> {
                val regionId = one as String?
                val fragment = two as FootprintFragment
                // A null or empty id means the region is found from the point in three instead; if
                // no region contains that point, nothing is selected.
                if (regionId.isNullOrEmpty()) {

                    // Pick the smallest region whose bounds contain the point
                    val best = fragment.regionData.regions()
                        .mapNotNull { profile ->
                            val areas = (
                                    fragment.regionData.firstAreas.features() ?: emptyList()
                                    ) + (
                                    fragment.regionData.secondAreas.features() ?: emptyList()
                                    )
                            // Areas from all three collections are searched, and the first feature
                            // whose regionId property matches the profile is used.
                            val allAreas = areas + (
                                    fragment.regionData.thirdAreas.features() ?: emptyList()
                                    )
                            val match = allAreas.find { it.getStringProperty("regionId") == profile.regionId }
                            // Bounding box of the matched geometry's points; a missing match,
                            // missing geometry or empty point list drops the profile.
                            val factArea = match?.geometry()
                                ?.let { FootprintFragment.collectPoints(it) }
                                ?.takeIf { it.isNotEmpty() }
                                ?.let {
                                    BoundaryBounds(
                                        it.minOf { point -> point.longitude() },
                                        it.minOf { point -> point.latitude() },
                                        it.maxOf { point -> point.longitude() },
                                        it.maxOf { point -> point.latitude() }
                                    )
                                }
                                ?: return@mapNotNull null
                            // Containment is tested on the bounding box only, with inclusive
                            // edges, so a point lying on an edge counts as inside.
                            val path3 = three as Point
                            // Check contains
                            if (path3.longitude() !in factArea.minLongitude..factArea.maxLongitude
                                || path3.latitude() !in factArea.minLatitude..factArea.maxLatitude) {
                                return@mapNotNull null
                            }
                            // Pairs the profile with its box area; e.g. boxes of 2×1 and 1×1 that
                            // both hold the point give areas 2 and 1, so the 1×1 region is chosen.
                            Pair(
                                profile,
                                (factArea.maxLongitude - factArea.minLongitude) * (factArea.maxLatitude - factArea.minLatitude)
                            )
                        }
                        .minByOrNull { it.second }

                    // Select the found region
                    best?.first?.let { fragment.viewModel.selectRegion(it.regionId, false) }
                } else {
                    // Select region by id
                    fragment.viewModel.selectRegion(regionId, false)
                }
            }
            // Returns early when the fragment is detached or its binding is gone, leaving the
            // loading view as it was.
            6 -> (one as Hiking3DFragment).let { fragment ->
                if (!fragment.isAdded())
                    return

                val binding = fragment.binding ?: return
                // Unpauses and hides the loading view whether the load succeeded or failed.
                fragment.paused = false
                (binding as Hiking3DBinding).loadingView.visibility = View.GONE

                // Apply the loaded track coordinates to the trail
                (two as Result<Track>).let { saveResult ->
                    saveResult.onSuccess { track ->
                        val coordinates = track.coordinates
                        val trail = three as Trail
                        // The trail is updated first, and setRoute is then given the trail's
                        // coordinates.
                        trail.coordinates = coordinates
                        fragment.setRoute(trail.coordinates)
                    }
                    saveResult.exceptionOrNull()?.let { error ->
                        val message = "loadTrailData failed: $error"
                        // Failures are only logged, to the file sink when logging is enabled, and
                        // the route is left unchanged.
                        if (AppLogger.enabled) {
                            AppLogger.logFile?.writeLog(Log.WARN, "Hiking3DFragment", message)
                        }
                    }
                }
            }
            else -> {
                val request = one as ApiRequest?
                val fragment = two as TrailListFragment
                val trailList = three as TrailList
                // Uses the same handlers as DownloadTask's trail list branch: TrailEditAction with
                // type 2, and TrackResultHandler with type 1 as the error handler.
                if (request != null) {
                    // Fetch the list from the network
                    val onError = TrackResultHandler(
                        fragment,
                        null,
                        trailList,
                        1
                    )
                    NetworkTasks.fetchNetwork(
                        request,
                        TrailEditAction(
                            fragment,
                            null,
                            trailList,
                            2
                        ),
                        onError
                    )
                } else {
                    // Nothing to fetch, store an empty list
                    fragment.favoriteIds.remove(trailList.id)
                    fragment.trailsByUser[trailList.id] = emptyList()
                    fragment.updateRows()
                }
            }
        }
    }
}

/** The context a background emoji loader was made with (its private mContext). */
private val h.a: android.content.Context
    get() = javaClass.getDeclaredField("mContext").apply { isAccessible = true }.get(this) as android.content.Context

/** The metadata loader held by a config (its protected getMetadataRepoLoader). */
private val EmojiCompat.Config.repoLoader: h
    get() = EmojiCompat.Config::class.java.getDeclaredMethod("getMetadataRepoLoader")
        .apply { isAccessible = true }.invoke(this) as h
