/*
 * Builds a KmlData from KML through SAX callbacks. It collects the first Document and Folder names
 * and descriptions, the first Placemark's name and description, a waypoint for each Point, one
 * segment per LineString, and one segment per Track. For a Track, its when times are paired with
 * its coord entries by list position. Boolean flags, set at start tags and cleared at end tags,
 * decide how coordinates text is read. A tag stack supplies the parent that routes name and
 * description text. The Track buffers can be passed in through the constructor and are cleared at
 * each Track start and end.
 */
package app.geo

import android.util.Log
import java.time.Instant
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.ArrayDeque
import java.util.Date
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

/**
 * The points triples are ordered (longitude, latitude, altitude), matching parseCoordinate; the
 * Track code reads second as latitude and first as longitude.
 */
class KmlParser2(
    data: KmlData = KmlData(),
    points: ArrayList<Triple<Double?, Double?, Double?>> = ArrayList(),
    pending: ArrayList<Date?> = ArrayList(),
) : DefaultHandler() {

    val document = data
    private var placemarkName: String? = null
    private var placemarkDesc: String? = null
    /**
     * Geometry flags: the coordinates end branch checks inLineString before inPoint, and when and
     * coord entries are kept only while inTrack is set.
     */
    private var inLineString = false
    private var inPoint = false
    private var inTrack = false
    private val whenTimes = pending
    private val coordinates = points
    /**
     * Replaced at every start tag, so the trimmed value in endElement holds only the text after
     * the last start tag seen.
     */
    private var text = StringBuilder()
    private val tagStack = ArrayDeque<String>()

    companion object{
        // Drops the prefix only when something follows the first ':'.
        private fun stripNamespace(name: String): String {
            // For example, 'gx:Track' becomes 'Track', while 'gx:' stays unchanged because nothing
            // follows the colon.
            val index = name.indexOf(':')
            return if (index >= 0 && index < name.lastIndex) name.substring(index + 1) else name
        }

        private fun parseCoordinate(half: String) : Triple<Double?, Double?, Double?>?
        {
            // Splits a single 'lon,lat[,alt]' tuple. For example, '8.5,47.3,410' gives (8.5, 47.3,
            // 410.0) and '8.5,47.3' gives an altitude of null. The result is null when fewer than
            // two parts exist or when either of the first two does not parse, so callers may rely
            // on first and second being non-null.
            val nums = half.trim().split(*arrayOf(","))
            return if (nums.size >= 2) {
                val longitude = nums[0].toDoubleOrNull()
                val latitude = if (longitude != null) nums[1].toDoubleOrNull() else null
                val altitude = nums.getOrNull(2)?.let { it.toDoubleOrNull() }
                if (latitude != null)
                    Triple(longitude, latitude, altitude)
                else null
            } else {
                null
            }
        }
    }

    override fun startElement(uri: String?, localName: String?, qName: String?, attributes: Attributes?) {
        val rawName = qName ?: localName ?: return
        // The stack holds stripped names, so parent checks compare plain KML element names.
        val name = stripNamespace(rawName)

        tagStack.addLast(name)
        text = StringBuilder()

        when (name) {
            "Placemark" -> {
                placemarkName = null
                placemarkDesc = null
            }
            "Point" -> {
                inPoint = true
            }
            "LineString" -> {
                inLineString = true
            }
            "Track" -> {
                inTrack = true
                // Leftovers are dropped at each Track start, so pairing starts at index zero.
                whenTimes.clear()
                coordinates.clear()
            }
        }
    }

    override fun characters(ch: CharArray, start: Int, length: Int) {
        text.append(ch, start, length)
    }

    override fun endElement(uri: String?, localName: String?, qName: String?) {

        val rawName = qName ?: localName ?: return
        val name = stripNamespace(rawName)
        // Returns null when the stack has fewer than two entries (index -1 or less); otherwise it
        // returns the entry just below the current element.
        val parent = tagStack.elementAtOrNull(tagStack.size - 2)
        val value = text.toString().trim()

        when (name) {
            "name" -> {
                if (parent != null) {
                    // Document and Folder values are first-wins, so a later Document or Folder
                    // never replaces a value already set; Placemark values are overwritten for
                    // each placemark.
                    when (parent) {
                        "Document" ->
                            if (document.documentName == null) document.documentName = value
                        "Folder" ->
                            if (document.folderName == null) document.folderName = value
                        "Placemark" ->
                            placemarkName = value
                    }
                }
            }
            "description" -> {
                if (parent != null) {
                    when (parent) {
                        "Document" ->
                            if (document.documentDescription == null) document.documentDescription = value
                        "Folder" ->
                            if (document.folderDescription == null) document.folderDescription = value
                        "Placemark" ->
                            placemarkDesc = value
                    }
                }
            }
            "Placemark" -> {
                // Recorded only while firstPlacemarkName is null, so a first placemark without a
                // name lets a later placemark fill both fields.
                if (document.firstPlacemarkName == null) {
                    document.firstPlacemarkName = placemarkName
                    document.firstPlacemarkDescription = placemarkDesc
                }
                placemarkName = null
                placemarkDesc = null
            }
            "when" -> {
                if (inTrack) {
                    // Parse ISO time string to Date object
                    val trimmed = value.trim()
                    // Blank text gives null. Otherwise Instant.parse is tried first, then
                    // OffsetDateTime with ISO_DATE_TIME, which needs an offset; a failure in both
                    // gives null.
                    val time =
                        if (trimmed.isNotEmpty()) {
                            try {
                                Date.from(Instant.parse(trimmed))
                            } catch (e: Exception) {
                                try {
                                    Date.from(
                                        OffsetDateTime.parse(
                                            trimmed,
                                            DateTimeFormatter.ISO_DATE_TIME
                                        ).toInstant()
                                    )
                                } catch (e2: Exception) {
                                    // Unparseable time
                                    null
                                }
                            }
                        }else null
                    // Null is added too, so each when keeps its list position for pairing with the
                    // coord entries.
                    whenTimes.add(time)
                }
            }
            "coord" -> {
                if (inTrack) {
                    // Coord values are space-separated 'lon lat [alt]', unlike the comma tuples in
                    // coordinates.
                    val nums = value.trim().split(Regex("\\s+"))
                    val longitude = if (nums.size >= 2) nums[0].toDoubleOrNull() else null
                    val latitude = if (nums.size >= 2 && longitude != null)
                            nums[1].toDoubleOrNull() else null
                    val profileData =
                        if (nums.size >= 2 && longitude != null && latitude != null) {
                            val altitude = nums.getOrNull(2)?.let { it -> it.toDoubleOrNull() }
                            Triple(longitude, latitude, altitude)
                        } else null
                    // A coord without two numeric leading values adds nothing to the list.
                    if (profileData != null) coordinates.add(profileData)
                }
            }
            "coordinates" -> {
                if (inLineString) {
                    // Could be multiple coordinates
                    val segment = KmlSegment()
                    // Tuples are separated by whitespace and each one is parsed by
                    // parseCoordinate. For example, '8.5,47.3 8.6,47.4,5' gives two points, the
                    // second with elevation 5.0. Tuples that fail to parse are skipped.
                    val profileDatas = value.split(Regex("\\s+")).filter { it.isNotBlank() }
                        .mapNotNull { parseCoordinate(it) }

                    for (p in profileDatas) {
                        segment.points.add(
                            TrackPoint(
                                latitude = p.second!!,
                                longitude = p.first!!,
                                elevation = p.third,
                                time = null
                            )
                        )
                    }

                    if (segment.points.isNotEmpty()) document.segments.add(segment)
                } else if(inPoint) {
                    // Could be one coordinate
                    val profileData = parseCoordinate(value)
                    if (profileData != null)
                        document.waypoints.add(
                            Waypoint(
                                longitude = profileData.first!!,
                                latitude = profileData.second!!,
                                elevation = profileData.third,
                                time = null,
                                name = placemarkName,
                                description = placemarkDesc
                            )
                        )
                }
            }
            "Point" -> {
                inPoint = false
            }
            "LineString" -> {
                inLineString = false
            }
            "Track" -> {
                val segment = KmlSegment()
                // Pairs entries by index up to the shorter list. For example, with 3 coords and 2
                // whens, points 0 and 1 get times and point 2 gets null; extra whens are
                // discarded.
                val n = minOf(whenTimes.size, coordinates.size)
                for (i in 0 until n) {
                    val p = coordinates[i]
                    segment.points.add(
                        TrackPoint(
                            latitude = p.second!!,
                            longitude = p.first!!,
                            elevation = p.third,
                            time = whenTimes[i]   // position match
                        )
                    )
                }
                // Coordinates beyond the last when are still kept, each with a null time.
                for (i in n until coordinates.size) {
                    val p = coordinates[i]
                    segment.points.add(
                        TrackPoint(
                            latitude = p.second!!,
                            longitude = p.first!!,
                            elevation = p.third,
                            time = null
                        )
                    )
                }

                if (segment.points.isNotEmpty()) document.segments.add(segment)
                // Clearing here keeps the next Track, and any coord or when outside a Track, from
                // reusing this Track's entries.
                inTrack = false
                whenTimes.clear()
                coordinates.clear()
            }
        }
        // Safely remove the last element from the stack.
        if (tagStack.isNotEmpty() && tagStack.last() == name) {
            tagStack.removeLast()
        } else {
            // On a mismatch the entry stays on the stack and only a warning is logged.
            Log.w("SmartKmlParser", "Warning: Element stack mismatch.")
        }
    }
}
