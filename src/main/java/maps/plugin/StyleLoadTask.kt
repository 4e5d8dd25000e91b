/*
 * A style-loaded callback that dispatches on kind. Kinds 0 to 2 pass the style to a gesture
 * callback, a MapController or a MapboxMap. Any other kind localizes labels and loads the
 * footprint layers. On that last path a failed layer load is caught and logged, not thrown, and
 * the controller is marked loaded regardless. Cached UI-state features are then pushed into
 * whichever footprint sources exist, and refresh() runs last.
 */
package maps.plugin

import app.binding.FootprintBinding
import app.cronet.ipc.ListUtils
import app.gestures.GestureStyleCallback
import app.location2.AppLogger
import app.trail.FootprintController
import com.mapbox.maps.MapController
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.Style
import com.mapbox.maps.extension.localization.localizeLabels
import com.velvefen.hikely.MyApplication
import layers.LineLayerHelper
import java.io.PrintWriter
import java.io.StringWriter

class StyleLoadTask(@JvmField val kind: Int, @JvmField val target: Any?) : Style.OnStyleLoaded {
    override fun onStyleLoaded(style: Style) {
        val selected = this.kind
        when (selected) {
            0 -> {
                (this.target as GestureStyleCallback).invoke(style)
                return
            }
            1 -> {
                val controller = this.target as MapController
                MapController.c(controller, style)
                return
            }
            2 -> {
                val mapboxMap = this.target as MapboxMap
                MapboxMap.c(mapboxMap, style)
                return
            }
            else -> {
                val footprintController = this.target as FootprintController
                val application = MyApplication.Companion
                // Labels are localized to the first locale of the resources configuration before
                // any footprint layers are loaded.
                val locale = com.bumptech.glide.e_2.m().getResources().getConfiguration().getLocales()[0]
                style.localizeLabels(locale)

                var result: Result<Unit>
                // Catching Throwable keeps a failed layer load from escaping the callback, so the
                // steps after it still run.
                try {
                    footprintController.loadStyleLayers(style)
                    result = Result.success(Unit)
                } catch (e: Throwable) {
                    result = Result.failure(e)
                }

                val failure = result.exceptionOrNull()
                // The stack trace is written only when logging is enabled and a log file is set.
                // Otherwise the failure is dropped without trace.
                if (failure != null && AppLogger.enabled) {
                    val logger = AppLogger.logFile
                    if (logger != null) {
                        val cause = failure
                        val writer = StringWriter()
                        val printWriter = PrintWriter(writer)
                        cause.printStackTrace(printWriter)
                        val trace = writer.toString()
                        logger.logError("Footprint", trace)
                    }
                }

                // The flag is set whether or not loadStyleLayers succeeded.
                footprintController.isStyleLoaded = true
                val uiState = footprintController.uiState
                // This throws NullPointerException if binding is null at this point.
                val binding = footprintController.binding!! as FootprintBinding
                val styleDeprecated = binding.mapView.getMapboxMap().getStyleDeprecated()
                // Features held in uiState are copied into each of the four footprint sources by
                // id. A source that is missing or is not a LineLayerHelper is skipped, and the
                // fallback cities are then applied.
                if (styleDeprecated != null) {
                    val StyleLayerSource = ListUtils.getLayer(styleDeprecated, "footprint-overview-source")
                    val overviewSource = StyleLayerSource as? LineLayerHelper
                    if (overviewSource != null) {
                        LineLayerHelper.setFeatures(overviewSource, uiState.overviewFeatures)
                    }
                    val detailLayer = ListUtils.getLayer(styleDeprecated, "footprint-detail-source")
                    val detailSource = detailLayer as? LineLayerHelper
                    if (detailSource != null) {
                        LineLayerHelper.setFeatures(detailSource, uiState.detailFeatures)
                    }
                    val selectedLayer = ListUtils.getLayer(styleDeprecated, "footprint-selected-source")
                    val selectedSource = selectedLayer as? LineLayerHelper
                    if (selectedSource != null) {
                        LineLayerHelper.setFeatures(selectedSource, uiState.selectedFeatures)
                    }
                    val labelLayer = ListUtils.getLayer(styleDeprecated, "footprint-label-source")
                    if (labelLayer as? LineLayerHelper != null) {
                        LineLayerHelper.setFeatures(labelLayer as LineLayerHelper, uiState.labelFeatures)
                    }
                    footprintController.applyFallbackCities(uiState.fallbackCities)
                }

                // refresh runs even when the map has no style, after any sources have been filled.
                footprintController.refresh()
            }
        }
    }
}
