// Stands in for Mapbox's map SDK (renderer): the map of a MapView. It draws nothing; it keeps
// the camera and the style it is given, converts between coordinates and view pixels (web
// mercator, 512 px tiles, no bearing or pitch), and calls the style-loaded, camera-changed and
// map-idle listeners when a style load or a camera change would.
package com.mapbox.maps

import android.os.Handler
import android.os.Looper
import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.None
import com.mapbox.bindgen.Value
import com.mapbox.common.Cancelable
import com.mapbox.geojson.Point
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.tan

class MapboxMap internal constructor(private val mapView: MapView) {
    var cameraState = CameraState(Point.fromLngLat(0.0, 0.0), EdgeInsets(0.0, 0.0, 0.0, 0.0), 0.0, 0.0, 0.0)
        private set

    /** The loaded style; null while a style is loading. */
    var style: Style? = null
        private set

    private val handler = Handler(Looper.getMainLooper())
    private var loadToken = 0
    private val pendingStyleCallbacks = ArrayList<Style.OnStyleLoaded>()
    private val cameraChangedCallbacks = LinkedHashSet<CameraChangedCallback>()
    private val mapIdleCallbacks = LinkedHashSet<MapIdleCallback>()

    fun setCamera(options: CameraOptions) {
        val s = cameraState
        cameraState = CameraState(
            options.center ?: s.center,
            options.padding ?: s.padding,
            (options.zoom ?: s.zoom).coerceIn(0.0, 22.0),
            options.bearing ?: s.bearing,
            (options.pitch ?: s.pitch).coerceIn(0.0, 85.0),
        )
        cameraChangedCallbacks.toList().forEach { it.run(CameraChanged(cameraState)) }
        idle()
    }

    /**
     * Replaces the style: the old one with its sources, layers and images is gone at once, and
     * the new one is loaded on the main thread's next turn, as a real load completes later.
     */
    fun loadStyle(styleUri: String, onStyleLoaded: Style.OnStyleLoaded? = null) {
        style = null
        val token = ++loadToken
        onStyleLoaded?.let { pendingStyleCallbacks.add(it) }
        handler.post {
            if (token != loadToken) return@post
            val loaded = Style(styleUri)
            style = loaded
            val callbacks = pendingStyleCallbacks.toList()
            pendingStyleCallbacks.clear()
            callbacks.forEach { it.onStyleLoaded(loaded) }
            idle()
        }
    }

    /** Calls [onStyleLoaded] now when a style is loaded, else once the loading style is. */
    fun getStyle(onStyleLoaded: Style.OnStyleLoaded) {
        val loaded = style
        if (loaded != null) onStyleLoaded.onStyleLoaded(loaded) else pendingStyleCallbacks.add(onStyleLoaded)
    }

    fun subscribeCameraChanged(callback: CameraChangedCallback): Cancelable {
        cameraChangedCallbacks.add(callback)
        return Cancelable { cameraChangedCallbacks.remove(callback) }
    }

    fun subscribeMapIdle(callback: MapIdleCallback): Cancelable {
        mapIdleCallbacks.add(callback)
        return Cancelable { mapIdleCallbacks.remove(callback) }
    }

    /**
     * Fires at once after every camera change or style load here, while Mapbox emits map idle only
     * once rendering and loading have settled.
     */
    private fun idle() {
        if (style != null) mapIdleCallbacks.toList().forEach { it.run(MapIdle()) }
    }

    /** The camera that shows all [coordinates] inside the view less [padding]. */
    fun cameraForCoordinates(
        coordinates: List<Point>,
        camera: CameraOptions,
        padding: EdgeInsets?,
        maxZoom: Double?,
        offset: ScreenCoordinate?,
        result: (CameraOptions) -> Unit,
    ) {
        if (coordinates.isEmpty()) {
            result(camera)
            return
        }
        // The offset argument is ignored here, unlike Mapbox, which shifts the fitted camera by
        // it.
        val xs = coordinates.map { mercatorX(it.longitude()) }
        val ys = coordinates.map { mercatorY(it.latitude()) }
        val pad = padding ?: EdgeInsets(0.0, 0.0, 0.0, 0.0)
        val w = max(1.0, width() - pad.left - pad.right)
        val h = max(1.0, height() - pad.top - pad.bottom)
        val spanX = max(xs.max() - xs.min(), 1e-12)
        val spanY = max(ys.max() - ys.min(), 1e-12)
        val zoom = min(log2(min(w / spanX, h / spanY) / TILE_SIZE), maxZoom ?: 22.0).coerceIn(0.0, 22.0)
        val center = Point.fromLngLat(longitude((xs.max() + xs.min()) / 2), latitude((ys.max() + ys.min()) / 2))
        result(CameraOptions.Builder().center(center).zoom(zoom).padding(padding)
            .bearing(camera.bearing).pitch(camera.pitch).build())
    }

    fun coordinateBoundsForCamera(camera: CameraOptions): CoordinateBounds {
        val center = camera.center ?: cameraState.center
        val zoom = camera.zoom ?: cameraState.zoom
        val sw = coordinateAt(center, zoom, 0.0, height())
        val ne = coordinateAt(center, zoom, width(), 0.0)
        return CoordinateBounds(sw, ne)
    }

    /**
     * The elevation data that the renderer's terrain tiles would give (none is loaded here); a
     * test may hand it in, as it feeds location fixes.
     */
    var elevationData: ((Point) -> Double)? = null

    /** The terrain's elevation at [coordinate] from [elevationData]; null while the style shows no terrain. */
    fun getElevation(coordinate: Point): Double? = if (style?.terrain != null) elevationData?.invoke(coordinate) else null

    fun pixelForCoordinate(coordinate: Point): ScreenCoordinate {
        val world = TILE_SIZE * Math.pow(2.0, cameraState.zoom)
        val center = cameraState.center
        return ScreenCoordinate(
            (mercatorX(coordinate.longitude()) - mercatorX(center.longitude())) * world + width() / 2,
            (mercatorY(coordinate.latitude()) - mercatorY(center.latitude())) * world + height() / 2,
        )
    }

    fun coordinateForPixel(pixel: ScreenCoordinate) = coordinateAt(cameraState.center, cameraState.zoom, pixel.x, pixel.y)

    private fun coordinateAt(center: Point, zoom: Double, x: Double, y: Double): Point {
        val world = TILE_SIZE * Math.pow(2.0, zoom)
        return Point.fromLngLat(
            longitude(mercatorX(center.longitude()) + (x - width() / 2) / world),
            latitude(mercatorY(center.latitude()) + (y - height() / 2) / world),
        )
    }

    private fun width() = mapView.width.toDouble()
    private fun height() = mapView.height.toDouble()

    /** The last loading error the map was told of. */
    var loadingError: MapLoadingError? = null

    /** Custom layers added to survive style changes, and the properties set on layers, by id. */
    val customLayers = LinkedHashMap<String, Any>()
    val layerProperties = LinkedHashMap<String, Value>()

    fun getStyleDeprecated(): Style? = style

    /**
     * The position is ignored here and the host is only kept, while Mapbox inserts the layer at
     * that position in the style.
     */
    fun addPersistentStyleCustomLayer(layerId: String, host: Any, position: LayerPosition?): Expected<String, None> {
        customLayers[layerId] = host
        return Expected.ofValue(None.instance)
    }

    /**
     * Stored under any id here, with no check that the layer exists, while Mapbox returns an error
     * for a layer not in the style.
     */
    fun setStyleLayerProperties(layerId: String, properties: Value): Expected<String, None> {
        layerProperties[layerId] = properties
        return Expected.ofValue(None.instance)
    }

    companion object {
        private const val TILE_SIZE = 512.0
        private fun mercatorX(lng: Double) = (lng + 180.0) / 360.0
        private fun mercatorY(lat: Double): Double {
            val r = Math.toRadians(lat.coerceIn(-85.05112878, 85.05112878))
            return (1 - ln(tan(r) + 1 / Math.cos(r)) / PI) / 2
        }
        private fun longitude(x: Double) = x * 360.0 - 180.0
        private fun latitude(y: Double) = Math.toDegrees(atan(Math.sinh(PI * (1 - 2 * y))))

        /** A style finished loading in the map. */
        @JvmStatic
        fun c(map: MapboxMap, style: Style) {
            map.style = style
        }

        /** A loading error for the native observer. */
        @JvmStatic
        fun s(observer: NativeObserver, error: MapLoadingError) {
            observer.lastLoadingError = error
        }

        /** A loading error for the map. */
        @JvmStatic
        fun v(map: MapboxMap, error: MapLoadingError) {
            map.loadingError = error
        }
    }
}
