package app.gpx

import app.model.Trail
import app.res.StringResources
import com.velvefen.hikely.R
import java.util.Locale

/** GPX 1.1 export of a trail (its track points, or its raw source points), as TrailMath wrote it. */
object GpxExporter {
    fun escapeXml(input: String): String {
        // The ampersand must be replaced first, or the entities added by later replacements
        // would be escaped again.
        return input.replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&apos;")
    }

    /**
     * Elevation -99999.0 means none, and a time of 0 or less is omitted. The extension is
     * written only when all four sensor values are present, rounded to whole numbers in the
     * order power, hr, cadence, ox. For example, elevation 12.3 is written as 12.30 and power
     * 250.6 as 251.
     */
    fun appendTrackPoint(
        xml: StringBuilder, lat: Double, lon: Double, elevation: Double, time: Long,
        power: Double?, hr: Double?, cadence: Double?, ox: Double?
    ) {
        xml.append("  <trkpt lat=\"$lat\" lon=\"$lon\">")
        if (elevation != -99999.0) {
            // Locale.US keeps the decimal point a dot in every device locale.
            xml.append("<ele>${"%.2f".format(Locale.US, elevation)}</ele>")
        }
        if (time > 0) {
            val d = java.util.Date(time)
            val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            // Time is written in UTC to match the literal Z suffix.
            sdf.timeZone = java.util.TimeZone.getTimeZone("UTC")
            xml.append("<time>${sdf.format(d)}</time>")
        }
        if (power != null && hr != null && cadence != null && ox != null) {
            val values = listOf(power, hr, cadence, ox).joinToString(",") { String.format(Locale.US, "%.0f", it) }
            xml.append("<extensions><h:r>$values</h:r></extensions>")
        }
        xml.append("</trkpt>\n")
    }

    fun buildGpx(trail: Trail, useTrace: Boolean): String {
        val xml = StringBuilder()
        val appTitle = StringResources.getString(R.string.app_title)
        xml.append(
            """
			<?xml version="1.0" encoding="UTF-8" standalone="no" ?>
			<gpx 
			 version="1.1" 
			 creator="${if (appTitle != "Pathwise") appTitle + "Pathwise - TrailExporter" else "Pathwise - TrailExporter"}"
			 xmlns="http://www.topografix.com/GPX/1/1"
			 xmlns:h="https://trails.example/gpx/extensions/v2"
			 xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
			 xsi:schemaLocation="http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd"
			>
			
		""".trimIndent()
        )
        xml.append("\n<metadata>\n")
        // The trace export is marked by a "_Src" suffix in the metadata name only.
        xml.append(" <name>${escapeXml(trail.title + if (useTrace) "_Src" else "")}</name>\n")
        if (trail.description.isNotEmpty()) {
            xml.append(" <desc>${escapeXml(trail.description)}</desc>\n")
        }
        xml.append(" <author><name>${escapeXml(trail.user)}</name></author>\n")
        // The metadata time always comes from coordinates, even when srcCoordinates are
        // exported.
        val time = trail.coordinates.firstOrNull()?.time?.takeIf { it > 0 }
        if (time != null) {
            val d = java.util.Date(time)
            val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            sdf.timeZone = java.util.TimeZone.getTimeZone("UTC")
            xml.append(" <time>${sdf.format(d)}</time>\n")
        }
        xml.append("</metadata>\n")
        xml.append("<trk>\n")
        xml.append(" <name>${escapeXml(trail.title)}</name>\n")
        xml.append(" <trkseg>\n")
        if (useTrace) {
            for (p in trail.srcCoordinates) {
                // Sensor values are written only for points flagged with sensor data. A single
                // missing value drops the whole extension for that point.
                val power = if (p.hasSensorData) p.power else null
                val hr = if (p.hasSensorData) p.heartRate else null
                val cad = if (p.hasSensorData) p.cadence else null
                val ox = if (p.hasSensorData) p.oxygen else null
                appendTrackPoint(xml, p.latitude, p.longitude, p.elevation, p.time, power, hr, cad, ox)
            }
        } else {
            for (p in trail.coordinates) {
                appendTrackPoint(xml, p.latitude, p.longitude, p.elevation, p.time, null, null, null, null)
            }
        }
        xml.append(" </trkseg>\n")
        xml.append("</trk>\n")
        xml.append("</gpx>")
        return xml.toString()
    }
}
