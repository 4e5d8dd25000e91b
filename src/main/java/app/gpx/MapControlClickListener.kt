/*
 * Handles clicks on the map screen's controls with one listener class, choosing the behaviour from
 * the action code passed at construction. Codes 0 to 7 each have their own branch: address search,
 * terrain with 3D pitch, a new location fix, two actions that go through
 * CallbackExecutor.ensureLogin, a trail query for the visible map area, showing the map, and
 * opening the trail on the shown card. Any other code toggles the base map style and the button
 * icon. Branches that read fragment.binding need the fragment's view to exist when the click
 * arrives.
 */
package app.gpx

import android.view.View
import app.map2.TerrainStyleListener
import app.boundary.ApiRequests
import app.boundary.CallbackExecutor
import app.boundary.EventTracker
import cards.ViewBindingCards
import app.cronet.ipc.ListUtils
import app.location2.AppLogger
import app.location2.NetworkTasks
import app.map.search.MapAddressSearchFragment
import app.model.CacheDuration
import app.model.Trail
import app.request.ApiRequest
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo
import com.velvefen.R
import kotlin.math.max
import kotlin.math.pow

class MapControlClickListener(
    private val fragment: MyLocationFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val searchDialog = fragment.childFragmentManager
                    .findFragmentByTag("MapAddressSearchDialog")
                // The tag lookup keeps repeated taps from stacking a second search dialog.
                if (searchDialog == null) {
                    val dialog = MapAddressSearchFragment()
                    // The chosen address goes back to the fragment.
                    dialog.resultSelector = fragment::showAddressSearchResult
                    dialog.show(
                        fragment.childFragmentManager,
                        "MapAddressSearchDialog"
                    )
                }
            }

            // The flipped isLocating drives both the terrain style listener and the pitch: 60
            // degrees when on, 0 when off.
            1 -> {
                fragment.isLocating = !fragment.isLocating // Toggle state
                (fragment.binding!!.separator as MapView).mapboxMap.getStyle(
                    TerrainStyleListener(fragment.isLocating)
                )
                val map = (fragment.binding!!.separator as MapView).mapboxMap
                val camera = CameraOptions.Builder()
                    .pitch(if (fragment.isLocating) 60.0 else 0.0).build()
                // Animation duration in milliseconds for the pitch change.
                val zoom = 700L
                val animationOptions = MapAnimationOptions.mapAnimationOptions { duration(zoom) }
                map.easeTo(camera, animationOptions)
            }

            2 -> fragment.requestNewLocation(false)
            3 -> {
                val activity = fragment.requireActivity()
                val loginCallback = c0.OpenNavigation(activity,null,null,null)
                CallbackExecutor.ensureLogin(activity, loginCallback)
            }

            4 -> {
                val dispatcher = RoutePlanHandler(fragment)
                CallbackExecutor.ensureLogin(fragment.requireActivity(), dispatcher)
            }

            5 -> {
                EventTracker.trackUserAction("MapSearch")
                fragment.showMapView()
                val camera = (fragment.binding!!.separator as MapView)
                    .mapboxMap
                    .cameraState
                val map = (fragment.binding!!.separator as MapView).mapboxMap

                // build camera with desired properties
                val cameraOptions = CameraOptions.Builder()
                    .center(camera.center)
                    .zoom(camera.zoom)
                    .bearing(camera.bearing)
                    .pitch(camera.pitch)
                    .build()

                val bounds = map.coordinateBoundsForCamera(cameraOptions)

                val southWest = bounds.southwest
                val northEast = bounds.northeast
                val latSpread = northEast.latitude() - southWest.latitude()
                val lngSpread = northEast.longitude() - southWest.longitude()
                // Each edge moves in by 11% of the span, so the query covers the middle 78% each
                // way; e.g. latitudes 10.0 to 10.5 become 10.055 to 10.445.
                val latPadding = latSpread * 0.11
                val lngPadding = lngSpread * 0.11
                val swLat = southWest.latitude() + latPadding
                val swLng= southWest.longitude() + lngPadding
                val neLat = northEast.latitude() - latPadding
                val neLng = northEast.longitude() - lngPadding

                val mapListener = fragment.formBuilder
                (mapListener.afterFrameListener as TrailListCallback?)?.invoke(true)
                // Round the span to a sensible number of decimal places.
                val mapHeight = neLat - swLat
                val mapWidth = neLng - swLng
                val maxDimension = max(mapHeight,mapWidth)

                // Precision follows the larger padded span: 0.389 gives 1 place, 0.05 gives 2,
                // 0.005 gives 3, and 1.0 or more gives 0.
                val decimalPlaces = when {
                    maxDimension < 0.01 -> 3
                    maxDimension < 0.1 -> 2
                    maxDimension < 1.0 -> 1
                    else -> 0
                }
                val factor = 10.0.pow(decimalPlaces)
                // Example with factor 10: 10.055 becomes 100.55, rounds to 101 and gives 10.1;
                // 10.445 gives 10.4.
                val roundedSwLat = Math.round(swLat * factor) / factor
                val roundedSwLng = Math.round(swLng * factor) / factor
                val roundedNeLat = Math.round(neLat * factor) / factor
                val roundedNeLng = Math.round(neLng * factor) / factor
                // The cache key uses the rounded corners and ends in "-0" to match PageNo 0, so
                // views whose corners round alike share a key.
                val key = "list-trail_map-$roundedSwLat-$roundedSwLng-" +
                        "$roundedNeLat-$roundedNeLng-0"
                AppLogger.d("UrlMgr", key)
                // The request itself carries the unrounded corners; only the cache key is rounded.
                val param = arrayOf(
                    Pair("SwLat", swLat),
                    Pair("SwLon", swLng),
                    Pair("NeLat", neLat),
                    Pair("NeLon", neLng),
                    Pair("PageNo", 0)
                )
                val staticFilter = mapOf(*param)
                val url = ApiRequests.getListUrl
                val request: ApiRequest = ApiRequests.createRequest(
                    url, "trail_map",
                    staticFilter, key, CacheDuration.MINUTE, 10
                )
                NetworkTasks.fetchWithCache(request, F3.a_2(23, mapListener), a4.AreaTrailsReply(10, mapListener))
            }

            6 -> fragment.showMapView()
            7 -> {
                // The card's tag holds the trail; a tag that is null or not a Trail makes the
                // click do nothing.
                val tag = (fragment.binding!!.tagHolder as ViewBindingCards).card.tag
                var trail: Trail? = null
                if (tag is Trail) {
                    trail = tag
                }
                trail?.let { ListUtils.openTrail(fragment.requireActivity(),it,"Map","Card","Card") }
            }

            else -> {
                fragment.useDarkText = !fragment.useDarkText // Toggle state
                // Dark text pairs with the outdoors style and the outline icon; otherwise the
                // satellite streets style and the filled icon are used.
                val style = if (fragment.useDarkText) "mapbox://styles/mapbox/outdoors-v12"
                else "mapbox://styles/mapbox/satellite-streets-v12"
                (fragment.binding!!.separator as MapView).mapboxMap.loadStyle(
                    style,
                    StyleLoadedHandler(fragment,0)
                )
                // Keeps the button icon in step with the style just loaded.
                val icon = if (fragment.useDarkText) R.drawable.outline_map_24 else R.drawable.map_24
                (fragment.binding!!.divider as FloatingActionButton).setImageResource(icon)
            }
        }
    }
}
