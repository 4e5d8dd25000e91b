/*
 * Builds a GpxData from a GPX document through SAX callbacks: waypoints come from wpt elements,
 * and both trkpt and rtept elements add points to one trackPoints list, alongside track, author
 * and metadata text. Each start tag pushes its name, with the prefix removed, onto a stack and
 * clears the text buffer. Each end tag reads the buffered text, takes the parent from the entry
 * below the top of the stack, and writes the value into pending point fields or straight into
 * data. A point is stored only when its own end tag arrives, after all its children have filled
 * the pending fields.
 */
package app.geo

import android.util.Log
import java.util.ArrayDeque
import java.util.Date
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

/**
 * A smart GPX parser that robustly handles standard GPS tracks and custom sensor data.
 * It uses a state-based approach to prevent tag confusion (e.g., between attributes and extension tags).
 */
class GpxParser : DefaultHandler() {
    /**
     * The result object, filled in place while parsing; read it after the parser has run.
     */
    var data = GpxData()

    // A stack to keep track of the parent tag, making parsing context-aware.
    var stack = ArrayDeque<String>()

    // Temporary variables to hold data as we parse each point/waypoint.
    private var wptLat: Double? = null
    private var wptLon: Double? = null
    private var wptEle: Double? = null
    private var wptTime: Date? = null
    private var wptName: String? = null
    private var wptDesc: String? = null

    private var trkptLat: Double? = null
    private var trkptLon: Double? = null
    private var trkptEle: Double? = null
    private var trkptTime: Date? = null
    /**
     * The four sensor fields below are only set by the r extension element, and the trkpt end
     * branch passes them to TrackPoint under different parameter names.
     */
    private var trkptHr: Double? = null
    private var trkptCad: Double? = null
    private var trkptTemp: Double? = null
    private var trkptPower: Double? = null

    var routeSeen = false

    /**
     * The character buffer for the current element, cleared at every start tag, so only leaf
     * elements end up holding just their own text.
     */
    var text = ""

    override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes?) {
        // Uses a non-blank qName, else a non-blank localName, else skips the element and its stack
        // push; endElement skips it the same way, so the stack stays balanced. Keeping only the
        // text after the last ':' lets 'gpx:trkpt' and 'trkpt' reach the same branch.
        val rawName = (qName?.takeIf { it.isNotBlank() } ?: localName?.takeIf { it.isNotBlank() }) ?: return
        val tagName = rawName.substringAfterLast(':', rawName)

        stack.addLast(tagName)
        text = ""

        when (tagName) {
            "wpt" -> {
                // A missing or non-numeric lat or lon leaves the field null, and the wpt end
                // branch then adds no waypoint.
                wptLat = attributes?.getValue("lat")?.toDoubleOrNull()
                wptLon = attributes?.getValue("lon")?.toDoubleOrNull()
                wptEle = null
                wptTime = null
                wptName = null
                wptDesc = null
            }
            "trkpt", "rtept" -> {
                // Route points reuse the track-point fields and land in trackPoints; the flag
                // feeds the final log line and is read by GpxHelper.
                if (tagName == "rtept") {
                    routeSeen = true
                }
                trkptLat = attributes?.getValue("lat")?.toDoubleOrNull()
                trkptLon = attributes?.getValue("lon")?.toDoubleOrNull()
                trkptEle = null
                trkptTime = null
                // Reset all sensor fields for the new point.
                trkptHr = null
                trkptCad = null
                trkptTemp = null
                trkptPower = null
            }
        }
    }

    override fun characters(ch: CharArray?, start: Int, length: Int) {
        // SAX may deliver one element's text in several calls, so pieces are appended rather than
        // assigned.
        text += String(ch!!, start, length)
    }

    override fun endElement(uri: String?, localName: String?, qName: String?) {
        val rawName = (qName?.takeIf { it.isNotBlank() } ?: localName?.takeIf { it.isNotBlank() }) ?: return
        val tagName = rawName.substringAfterLast(':', rawName)
        val namespace = uri
        // Trimmed once the element ends: SAX hands text over in pieces (split at entities such as &amp;)
        val text = text.trim()
        // An extension element counts when its namespace URI matches, or when its raw name carries
        // the 'h:' prefix.
        val isExtNs = namespace == "https://trails.example/gpx/extensions/v2" || rawName.startsWith("h:")

        // The current element is still the top entry, so its parent is the one just below it; the
        // root element has no parent.
        val parent = if (stack.size > 1) stack.elementAt(stack.size - 2) else null

        // Text is routed by parent element. Both rte and trk write trackName, so the name closed
        // last in the document wins.
        when (tagName) {
            "name" -> if (parent != null) when (parent) {
                "wpt" -> wptName = text
                "rte" -> data.trackName = text
                "trk" -> data.trackName = text
                "author" -> data.authorName = text
            }
            "desc" -> if (parent == "wpt") {
                wptDesc = text
            } else if (parent == "metadata") {
                data.description = text
            }
            "type" -> if (parent == "trk") {
                data.trackType = text
            }
            "ele" -> {
                // Non-numeric elevation text is ignored and leaves the pending value null.
                val v = text.toDoubleOrNull()
                if (v != null) when (parent) {
                    "wpt" -> wptEle = v
                    "trkpt", "rtept" -> trkptEle = v
                }
            }
            "time" -> {
                // The millisecond format is tried first, and the seconds format is tried only when
                // that parse throws.
                val parsedTime = try {
                    IsoTimestampFormats.utcMillisFormat.parse(text)
                } catch (e: Exception) {
                    IsoTimestampFormats.utcSecondsFormat.parse(text)
                }
                when (parent) {
                    "wpt" -> wptTime = parsedTime
                    "trkpt", "rtept" -> trkptTime = parsedTime
                }
            }
            "trkpt", "rtept" -> {
                // Only points with both coordinates are stored. Sensor values map by position, not
                // by name: trkptHr goes to dewPointCelsius, trkptCad to humidityPercent, and
                // trkptPower is passed positionally as the last argument.
                if (trkptLat != null && trkptLon != null) {
                    val trackPoint = TrackPoint(
                        latitude = trkptLat!!,
                        longitude = trkptLon!!,
                        elevation = trkptEle,
                        time = trkptTime,
                        temperatureCelsius = trkptTemp,
                        dewPointCelsius = trkptHr,
                        humidityPercent = trkptCad,
                        trkptPower
                    )
                    data.trackPoints.add(trackPoint)
                }
            }
            "wpt" -> {
                if (wptLat != null && wptLon != null) {
                    data.waypoints.add(Waypoint(wptLat!!, wptLon!!, wptEle, wptTime, wptName, wptDesc))
                }
            }

            "r" -> if (isExtNs && parent == "extensions") {
                 // Expects exactly four comma-separated integers scaled by 100, stored in order
                 // into trkptTemp, trkptHr, trkptCad and trkptPower. For example,
                 // '2150,1200,6500,0' gives 21.5, 12.0, 65.0 and 0.0. A non-integer part is
                 // dropped by mapNotNull, so the count falls below four and no field changes.
                 val parts = text.split(',')
                 if (parts.size == 4) {
                     val allValues = parts.mapNotNull { it.trim().toLongOrNull() }
                     if (allValues.size == 4) {
                         // This runs before the enclosing trkpt closes, so the values reach the
                         // point built at that end tag.
                         trkptTemp = allValues[0] / 100.0
                         trkptHr = allValues[1] / 100.0
                         trkptCad = allValues[2] / 100.0
                         trkptPower = allValues[3] / 100.0
                     }
                 }
             }
        }

        // Safely remove the last element from the stack.
        if (stack.isNotEmpty() && stack.last() == tagName) {
            stack.removeLast()
        } else {
            Log.w("SmartGpxParser", "Warning: Element stack mismatch.")
        }
    }

    override fun endDocument() {
        // Runs once, after the last end tag; a stack that is not empty here means some end tag did
        // not match the top entry.
        Log.d("SmartGpxParser", "GPX Parsing Finished. trkpt=${data.trackPoints.size}, wpt=${data.waypoints.size}, hasRtept=${routeSeen}")
        if (stack.isNotEmpty()) {
            Log.w("SmartGpxParser", "Warning: Element stack not empty after parsing finished: $stack")
        }
    }
}
