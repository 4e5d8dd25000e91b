// Stands in for the gesture detectors of Mapbox's gestures library (not served) that the app's copy
// of its gestures manager (app.binding.ItemHolderBinding) builds: each keeps its context, its
// manager and the thresholds it is given; nothing detects gestures here.
package detector

import android.content.Context

open class Detector(@JvmField val context: Context, @JvmField val manager: Any)

open class ThresholdDetector(context: Context, manager: Any) : Detector(context, manager) {
    @JvmField
    var threshold = 0f
}

class AngleDetector(context: Context, manager: Any) : ThresholdDetector(context, manager) {
    @JvmField
    var angleThreshold = 0f
}

class SpanDetector(context: Context, manager: Any) : ThresholdDetector(context, manager) {
    @JvmField
    var spanThreshold = 0f
}

class ShiftDetector(context: Context, manager: Any) : ThresholdDetector(context, manager) {
    @JvmField
    var pixelThreshold = 0f

    @JvmField
    var maxAngle = 0f
}

class SideShiftDetector(context: Context, manager: Any) : ThresholdDetector(context, manager) {
    @JvmField
    var pixelThreshold = 0f

    @JvmField
    var maxAngle = 0f
}

class TapDetector(context: Context, manager: Any) : Detector(context, manager) {
    @JvmField
    var movementThreshold = 0f

    @JvmField
    var timeThreshold = 0L
}

class MoveDetector(context: Context, manager: Any) : Detector(context, manager)

class BasicDetector(context: Context, manager: Any) : Detector(context, manager)
