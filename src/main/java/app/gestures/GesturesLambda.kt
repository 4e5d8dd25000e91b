/*
 * A selector-driven lambda that either adds a captured Holder to a MapGesturesImpl's listeners,
 * copies styled attributes into a GesturesSettingsBuilder, resumes a captured continuation, or
 * cancels a captured handle. The selector fixes the expected types of both captured and the
 * argument. A mismatch throws ClassCastException at the cast.
 */
package app.gestures

import android.content.res.TypedArray
import com.mapbox.common.Cancelable as CancelHandler
import com.mapbox.maps.ScreenCoordinate
import kotlinx.coroutines.CancellableContinuation
import com.mapbox.maps.plugin.gestures.ScrollMode
import kotlin.jvm.internal.Lambda
import listeners.Holder
import com.mapbox.maps.plugin.gestures.GesturesSettingsBuilder

/**
 * Single-argument lambda shared by several call sites; [selector] picks the
 * body to run and [captured] holds the value that body closed over.
 */
class GesturesLambda(
    val selector: Int,
    val captured: Any,
) : Lambda<Any?>(1), (Any?) -> Any? {
    /**
     * Whichever branch runs, the result is Unit, so callers use this only for its side effect.
     */
    override fun invoke(value: Any?): Any? {
        when (selector) {
            // Here the argument must be the gesture implementation whose listener collection
            // receives the captured holder.
            0 -> (captured as Holder).also { handle ->
                (value as MapGesturesImpl).listeners.add(handle)
            }
            1 -> (captured as TypedArray).also { array ->
                // Fills the settings from the styled attribute indices.
                with(value as GesturesSettingsBuilder) {
                    rotateEnabled = array.getBoolean(43, true)
                    scrollEnabled = array.getBoolean(39, true)
                    simultaneousRotateAndPinchToZoomEnabled = array.getBoolean(45, true)
                    increaseRotateThresholdWhenPinchingEnabled =
                        array.getBoolean(47, true)
                    pinchToZoomEnabled = array.getBoolean(40, true)
                    // The stored int is used as an ordinal into ScrollMode, so it must fall inside
                    // the enum's range. When the attribute is unset, ordinal 2 is used.
                    scrollMode = ScrollMode.values()[array.getInt(46, 2)]
                    quickZoomEnabled = array.getBoolean(31, true)
                    doubleTouchToZoomOutEnabled = array.getBoolean(32, true)
                    doubleTapToZoomInEnabled = array.getBoolean(41, true)
                    // Both coordinates must be present, or the focal point becomes null and a lone
                    // coordinate is ignored.
                    focalPoint = if (array.hasValue(33) && array.hasValue(34))
                        ScreenCoordinate(array.getFloat(33, 0f).toDouble(), array.getFloat(34, 0f).toDouble()) else null
                    scrollDecelerationEnabled = array.getBoolean(38, true)
                    rotateDecelerationEnabled = array.getBoolean(42, true)
                    increaseScrollThresholdWhenRotatingEnabled =
                        array.getBoolean(44, true)
                    pitchEnabled = array.getBoolean(36, true)
                    pinchScrollEnabled =
                        array.getBoolean(35, true)
                    zoomAnimationAmount = array.getFloat(48, 1f)
                    pitchScrollEnabled = array.getBoolean(37, true)
                }
            }
            // Resumes the suspended caller with Unit. kotlinx.coroutines rejects resuming the same
            // continuation twice.
            2 -> (captured as CancellableContinuation<Unit>).also {
                it.resumeWith(Result.success(Unit))
            }
            else -> {
                (captured as CancelHandler).also { handle ->
                    handle.cancel()
                }
            }
        }
        return Unit
    }
}
