/*
 * Applies each value emitted by a flow to one screen's views, with the branch fixed at
 * construction choosing both the expected value type and the class the target is cast to. Branches
 * 0 and 1 take a Boolean and toggle one button, 2 and 3 take a Pair and refill a sheet, and 4 and
 * any other branch take a List only as a refresh trigger. Each emission rewrites every view it
 * touches, so nothing carries over between values. A value or target of the wrong type fails with
 * ClassCastException.
 */
package app.navigate

import android.content.res.ColorStateList
import android.location.Location
import android.os.BatteryManager
import android.widget.TextView
import app.boundary.LiveTrackState
import app.boundary.TrackingController
import app.geo.CoordinateRegion
import app.geo.RegionCheck
import app.geo.SunTimeCalculator
import app.gpx.MyLocationFragment
import app.location2.DeviceOrientation
import app.model.GeoPoint
import app.util.NumberUtils
import app.res.StringResources
import app.trail.SettingsViewModel
import app.trail2.GpsDetailsSheet
import app.trail2.LiveTrackSheet
import app.trail2.OverlayTrackListSheet
import app.trail2.TrailListFragment
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.velvefen.hikely.MainActivity
import kotlinx.coroutines.flow.FlowCollector
import java.time.format.DateTimeFormatter
import java.util.Locale

class StateBinder(private val branch: Int, private val target: Any) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (branch) {
            0 -> {
                val enabled = value as Boolean
                val main = target as MainActivity
                val extendedFab = main.binding.fab as ExtendedFloatingActionButton
                // Visibility 0 is VISIBLE and 8 is GONE, so true shows the fab and false removes
                // it from the layout.
                extendedFab.setVisibility(if (enabled) 0 else 8)
            }
            1 -> {
                val visible = value as Boolean
                val fragment = target as MyLocationFragment
                // binding!! throws if the view binding is null, so values must only arrive while
                // the fragment's view exists.
                val b = fragment.binding!!
                // The button is shown when the value is false and hidden when it is true.
                b.primaryButton.setVisibility(if (!visible) 0 else 8)
            }
            2 -> {
                val profile = value as Pair<*, *>
                // A null first element means no position yet, and every field that depends on it
                // then shows "--".
                val center = profile.first as GeoPoint?
                val compassDegrees = (profile.second as DeviceOrientation).azimuth

                val sheet = target as GpsDetailsSheet
                val settingsViewModel = sheet.viewModel as SettingsViewModel
                // This reads the latest location once per emission, so accuracy and device
                // altitude refresh only when this branch receives a new pair.
                val location = TrackingController.lastLocationFlow.value as Location?

                val bounds = RegionCheck.instance.bounds
                // The location row shows only when a center exists and passes both the
                // coordinate-range check and the region check, and failing either hides it.
                val withinCoordinateRangeAndRegion =
                    center != null &&
                        CoordinateRegion.contains(center.latitude, center.longitude) &&
                        RegionCheck.instance.isInside(center.latitude, center.longitude)
                val b2 = sheet.binding!!
                val locationLabel = if (center != null) {
                    GpsDetailsSheet.formatCoordinates(center)
                } else {
                    "--"
                }
                b2.locationText.text = locationLabel
                b2.locationContainer.setVisibility(if (withinCoordinateRangeAndRegion) 0 else 8)
                val coordinatesText = if (center != null) {
                    // Second line shows the same point after NumberUtils.convertCoordinate, so the two rows can
                    // differ for one center.
                    GpsDetailsSheet.formatCoordinates(NumberUtils.convertCoordinate(center))
                } else {
                    "--"
                }
                b2.coordinateText.text = coordinatesText
                val compassText = if (center != null) {
                    val compassDirection = GpsDetailsSheet.formatDirection(compassDegrees)
                    if (compassDirection != null) compassDirection else "--"
                } else "--"
                // The direction text from the azimuth goes into speedText and stays "--" when
                // there is no center or when formatDirection returns null.
                b2.speedText.text = compassText
                // Prefer the device altitude, fall back to the point's altitude
                var altitudeMeters: Double? = null
                if (location != null) {
                    val locationAltitude = location.altitude
                    // Altitudes at or below -1000.0 count as missing, so a device reading of
                    // -1200.0 falls back to the center's altitude, while 350.7 prints as "350 m"
                    // because toInt truncates.
                    altitudeMeters = if (locationAltitude > -1000.0) locationAltitude else null
                }
                if (altitudeMeters == null && center != null) {
                    val centerAltitude = center.altitude
                    if (centerAltitude > -1000.0) {
                        altitudeMeters = centerAltitude
                    }
                }
                val altitudeText = if (altitudeMeters == null) {
                    "--"
                } else {
                    "${altitudeMeters.toInt()} m"
                }
                b2.altitudeText.text = altitudeText
                val bmService = sheet.requireContext().getSystemService(BatteryManager::class.java)
                // A null BatteryManager gives -1, and like any reading outside 0..100 it shows
                // "--".
                val batteryPercentage = bmService
                    ?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                    ?: -1
                val batteryText = if (batteryPercentage in 0..100) {
                    "${batteryPercentage}%"
                } else {
                    "--"
                }
                b2.batteryText.text = batteryText
                // The negated >= test also catches a NaN accuracy, since NaN compares false, and
                // 12.9 prints as "12 m".
                val accuracyText = if (location == null || !(location.accuracy >= 0.0f)) {
                    "--"
                } else {
                    "${location.accuracy.toInt()} m"
                }
                b2.accuracyText.text = accuracyText
                val sunTimes = if (center != null) {
                    SunTimeCalculator.computeSunTimes(
                        center.latitude,
                        center.longitude
                    )
                } else null
                // The 24-hour pattern prints a 7:05 pm sunset as 19:05, and a null sunrise or
                // sunset shows "--" on its own row.
                val timeFormatter = DateTimeFormatter.ofPattern("HH:mm", Locale.getDefault())
                val sunriseText = if (sunTimes != null) {
                    val sunriseTime = sunTimes.sunrise
                    if (sunriseTime != null) sunriseTime.format(timeFormatter) else "--"
                } else {
                    "--"
                }
                b2.sunriseText.text = sunriseText
                val sunsetText = if (sunTimes != null) {
                    val sunsetTime = sunTimes.sunset
                    if (sunsetTime != null) sunsetTime.format(timeFormatter) else "--"
                } else {
                    "--"
                }
                b2.sunsetText.text = sunsetText
                // Without a center the action button is disabled and dimmed to 45% opacity.
                b2.actionButton.isEnabled = center != null
                b2.actionButton.alpha = if (center != null) 1.0f else 0.45f
            }
            3 -> {
                val profile = value as Pair<*, *>
                val state = profile.first as LiveTrackState
                val position = profile.second as GeoPoint?
                val sheet = target as LiveTrackSheet

                // isActive drives every recording-versus-idle choice below: the tint, the label
                // texts, which rows show and how the primary button looks.
                val isRecording = state.isActive
                val colorAccent = sheet.requireContext().getColor(2131034164)
                val errorColor = sheet.requireContext().getColor(2131034269)
                val onPrimaryColor = sheet.requireContext().getColor(2131035142)
                val surfaceColor = sheet.requireContext().getColor(2131034161)

                val itemPanel = sheet.binding!!
                val elapsedText = if (isRecording) {
                    StringResources.get(2131755333)
                } else {
                    StringResources.get(2131755332)
                }
                (itemPanel.spacer as TextView).text = elapsedText
                val tintValue = if (isRecording) errorColor else onPrimaryColor
                itemPanel.thumbnail.imageTintList = ColorStateList.valueOf(tintValue)
                // The viewer row needs recording and at least one viewer, so a count of 0 hides it
                // even though its text is still set.
                itemPanel.itemContainer.setVisibility(
                    if (isRecording && state.viewerCount > 0) 0 else 8
                )
                (itemPanel.tagHolder as TextView).text = StringResources.format(2131755232, state.viewerCount)
                itemPanel.separator.setVisibility(if (!isRecording) 0 else 8)
                itemPanel.rowLayout.setVisibility(if (!isRecording) 0 else 8)
                val message = state.shareUrl
                // The footer needs recording and a non-empty shareUrl, and a null url also leaves
                // the text empty.
                itemPanel.footerView.setVisibility(
                    if (isRecording && message != null && message.isNotEmpty()) 0 else 8
                )
                itemPanel.labelText.text = if (position != null) {
                    // String.format uses the default locale, so the separator may be a comma, and
                    // 47.1234567 becomes 47.123457.
                    String.format("%.6f, %.6f", position.latitude, position.longitude)
                } else {
                    StringResources.get(2131755328)
                }
                (itemPanel.dividerBottom as TextView).text = message ?: ""

                // While recording, the button is always enabled at full opacity whatever the
                // position.
                if (isRecording) {
                    itemPanel.primaryButton.text = StringResources.get(2131755229)
                    itemPanel.primaryButton.backgroundTintList = ColorStateList.valueOf(surfaceColor)
                    itemPanel.primaryButton.strokeColor = ColorStateList.valueOf(0)
                    itemPanel.primaryButton.strokeWidth = 0
                    val textColor = sheet.requireContext().getColor(2131035168)
                    itemPanel.primaryButton.setTextColor(textColor)
                    itemPanel.primaryButton.isEnabled = true
                    itemPanel.primaryButton.alpha = 1.0f
                } else {
                    itemPanel.primaryButton.text = StringResources.get(2131755223)
                    itemPanel.primaryButton.backgroundTintList = ColorStateList.valueOf(colorAccent)
                    itemPanel.primaryButton.strokeColor = ColorStateList.valueOf(0)
                    itemPanel.primaryButton.strokeWidth = 0
                    val textColor = sheet.requireContext().getColor(2131035168)
                    itemPanel.primaryButton.setTextColor(textColor)
                    // When idle, the button works only if not already starting and a position is
                    // known, and otherwise alpha 0.45 marks it disabled.
                    val isEnabled = !state.isStarting && position != null
                    itemPanel.primaryButton.isEnabled = isEnabled
                    val alpha = if (itemPanel.primaryButton.isEnabled) {
                        1.0f
                    } else {
                        0.45f
                    }
                    itemPanel.primaryButton.alpha = alpha
                }
            }
            4 -> {
                // The cast only checks the type, since the list itself is unused and each emission
                // just triggers refreshSelection.
                value as List<*>
                val sheet = target as OverlayTrackListSheet
                sheet.refreshSelection()
            }
            else -> {
                // Any branch other than 0 to 4 lands here and expects a TrailListFragment target.
                value as List<*>
                val fragment = target as TrailListFragment
                fragment.refreshList()
            }
        }
    }
}
