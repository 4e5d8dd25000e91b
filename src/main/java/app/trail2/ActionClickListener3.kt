/*
 * Builds the clipboard text from four sources: the sheet view model's point, the last tracked
 * location, the orientation sensor, and the texts the sheet's binding already shows. The second
 * set of coordinates is added only for points that pass both region checks. Because it reads
 * `owner.binding`, it only works while the sheet's view exists.
 */
package app.trail2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import app.boundary.TrackingController
import app.geo.GeoUtils
import app.geo.RegionIndex
import app.location2.OrientationSensorManager
import com.bumptech.glide.d_2
import app.res.StringResources
import app.util.NumberUtils

/**
 * Click handler of the GPS details sheet: action 0 closes the sheet, any other action
 * copies the shown details to the clipboard.
 */
class ActionClickListener3(val owner: GpsDetailsSheet, val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> owner.dismiss()
            else -> {
                // A null state ends the click with nothing copied. A non-null value is cast to
                // GeoPoint as it stands.
                val geo = owner.viewModel.loadingState.value as app.model.GeoPoint? ?: return
                val loc = TrackingController.lastLocationFlow.value
                // Both checks must pass before the converted coordinate line is added.
                val inChina = GeoUtils.isInChina(geo.latitude, geo.longitude) &&
                    RegionIndex.contains(geo.latitude, geo.longitude)
                val sb = mutableListOf<String>()
                sb.add(StringResources.get(2131755319))
                sb.add("${StringResources.get(2131755317)}: ${GpsDetailsSheet.formatCoordinates(geo)}")
                if (inChina) {
                    sb.add("${StringResources.get(2131755316)}: ${GpsDetailsSheet.formatCoordinates(NumberUtils.convertCoordinate(geo))}")
                }
                val orientation = OrientationSensorManager.getInstance().orientationReadOnly.value
                sb.add("${StringResources.get(2131755315)}: ${GpsDetailsSheet.formatBearing(orientation.azimuth)}")
                // Set in `GpsDetailsSheet.onCreateView` and cleared in `onDestroyView`. This line
                // throws if the click arrives after the view is gone.
                val b = owner.binding!!
                sb.add("${StringResources.get(2131755321)}: ${b.timeText.text}")
                // A missing location or a negative accuracy shows "--". Otherwise `toInt`
                // truncates, so 12.7 becomes "12 m".
                sb.add("${StringResources.get(2131755313)}: ${(loc?.accuracy?.takeIf { it >= 0f }?.let { "${it.toInt()} m" } ?: "--")}")
                sb.add("${StringResources.get(2131755324)}: ${b.speedText.text}")
                sb.add("${StringResources.get(2131755325)}: ${b.elevationText.text}")
                // The lines come out in this order: header, coordinates, optional converted
                // coordinates, heading, time, accuracy, speed, elevation.
                val text = sb.joinToString("\n")
                val cm = owner.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.setPrimaryClip(ClipData.newPlainText("gps_details", text))
                d_2.K(StringResources.get(2131755320))
            }
        }
    }
}
