/*
 * Turns a KML document, or the KML inside a KMZ archive, into a Trail with coordinates, times,
 * statistics, title and description, or into a TrailImportResult that carries an ImportFailure.
 * parseKmz only picks the KML bytes out of the zip and hands them to parseKml. parseKml runs a SAX
 * parse with a KmlParser2 handler that holds a KmlData, then builds the trail from that data's
 * segments and names. htmlToText turns description markup into plain lines.
 */
package app.geo

import android.util.Log
import app.model.GeoPoint
import app.model.Trail
import com.bumptech.glide.f_2
import java.io.File
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import java.util.zip.ZipInputStream
import javax.xml.parsers.SAXParser
import javax.xml.parsers.SAXParserFactory
import location.TrackStatistics

object KmlParser {
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    private val tagPattern = Pattern.compile("<[^>]+>")
    /**
     * Matches closing block tags and every br form, so each becomes a newline before the remaining
     * tags are stripped.
     */
    private val lineBreakPattern = Pattern.compile("</(p|br|div|li|h[1-6]|tr|td|th)>|<br\\s*/?>", Pattern.CASE_INSENSITIVE)

    fun parseKmz(filePath: String, inputStream: InputStream): TrailImportResult {
        val kmlBytes = ZipInputStream(inputStream).use { zip ->
            var firstKml: ByteArray? = null
            var entry = zip.nextEntry
            while (entry != null) {
                // A doc.kml at any folder depth wins at once and ends the scan, with only the part
                // after the last slash compared. Otherwise the first .kml entry is kept, so for
                // a.kml followed by b.kml, a.kml is parsed.
                if (!entry.isDirectory && entry.name.endsWith(".kml", ignoreCase = true)) {
                    val bytes = zip.readBytes()
                    if (entry.name.substringAfterLast('/', entry.name).equals("doc.kml", ignoreCase = true)) return@use bytes
                    if (firstKml == null) firstKml = bytes
                }
                zip.closeEntry()
                entry = zip.nextEntry
            }
            firstKml
        } ?: return TrailImportResult(failure = ImportFailure.InvalidKmz)
        return kmlBytes.inputStream().use { parseKml(filePath, it) }
    }

    fun parseKml(filePath: String, inputStream: InputStream): TrailImportResult {
        val factory = SAXParserFactory.newInstance()
        factory.isNamespaceAware = false
        // External entities are turned off before the parser is built. These calls sit outside the
        // try, so an exception here reaches the caller instead of becoming ParseError.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        val parser: SAXParser = factory.newSAXParser()
        return try {
            // 2. 存放解析结果
            val segments = ArrayList<KmlSegment>()
            val data = KmlData(segments = segments, waypoints = ArrayList())
            val kmlHandler =
                KmlParser2(
                    data = data,
                    points = ArrayList(),
                    pending = ArrayList(),
                )

            // 3. 执行解析
            parser.parse(inputStream, kmlHandler)

            // 4. 合并所有轨迹点并校验
            val allPoints = segments.flatMap { it.points }
            if (allPoints.isEmpty()) {
                Log.e("KmlHelper", "导入失败：KML/KMZ 文件中没有可用轨迹点。")
                return TrailImportResult(failure = ImportFailure.NoTrackPoints)
            }
            val trail = Trail()
            // A missing elevation becomes 0.0 and a missing time becomes 0L in each GeoPoint.
            trail.coordinates = allPoints.map { point ->
                GeoPoint(
                    latitude = point.latitude,
                    longitude = point.longitude,
                    altitude = point.elevation ?: 0.0,
                    timestamp = point.time?.time ?: 0L,
                )
            }.toMutableList()
            val firstCoordinate = trail.coordinates.firstOrNull() ?: return TrailImportResult(failure = ImportFailure.NoTrackPoints)
            val lastCoordinate = trail.coordinates.lastOrNull() ?: return TrailImportResult(failure = ImportFailure.NoTrackPoints)

            // 5. 根据首点判断坐标系
            CoordinateRegion.contains(firstCoordinate.latitude, firstCoordinate.longitude).let { needsGcjOffset ->
                if (needsGcjOffset) trail.cordSys = 1
            }
            // Start and end come from the first and last timed points in document order, not from
            // the earliest and latest. With 1000 ms and 61000 ms, totalTime is 60 seconds and
            // moveTime copies it. With no timestamps at all, both times are set to now.
            if (allPoints.isNotEmpty() && allPoints.any { it.time != null }) {
                val times = allPoints.mapNotNull { it.time?.time }
                trail.startTime = dateFormat.format(Date(times.first()))
                trail.endTime = dateFormat.format(Date(times.last()))
                trail.totalTime = ((times.last() - times.first()) / 1000).toInt()
                trail.moveTime = trail.totalTime
            } else {
                val now = Date()
                trail.startTime = dateFormat.format(now)
                trail.endTime = dateFormat.format(now)
                trail.totalTime = 0
                trail.moveTime = 0
            }
            TrackStatistics.computeStatistics(trail)
            trail.avgSpeed = trail.avgSpeedKmh
            trail.hash = trail.routeHash

            // 6. 名字和描述：KML/KMZ 命名优先，空则退到首个 Folder / Placemark，再退到文件名
            trail.title =
                (data.documentName
                    ?: data.folderName
                    ?: data.firstPlacemarkName
                    ?: File(filePath).nameWithoutExtension)
                    .let(f_2::B)
                    .takeIf { it.isNotBlank() } ?: File(filePath).nameWithoutExtension
            // The description follows the same document, folder, first placemark order. When all
            // three are missing the result is an empty string, which htmlToText returns unchanged
            // as empty.
            trail.description = (data.documentDescription ?: data.folderDescription ?: data.firstPlacemarkDescription ?: "").let(::htmlToText)

            trail.src = 2
            TrailImportResult(trail = trail)
        } catch (ex: Exception) {
            Log.e("KmlHelper", "解析错误: ${ex.javaClass.simpleName} - ${ex.message}", ex)
            // detail joins the exception's simple class name with its message when the message is
            // not blank, for example SAXParseException: unexpected end; otherwise it is just the
            // class name.
            TrailImportResult(
                failure = ImportFailure.ParseError,
                detail = listOfNotNull(ex.javaClass.simpleName, ex.message?.takeIf(String::isNotBlank)).joinToString(": "),
            )
        }
    }

    /**
     * Line-break tags become newlines first, then the remaining tags are dropped, then the listed
     * entities are decoded, and finally lines are trimmed and empty ones removed. For example,
     * <p>A</p><p>B &amp; C</p> becomes A, a newline, then B & C.
     */
    fun htmlToText(value: String): String {
        if (value.isBlank()) return ""
        return lineBreakPattern.matcher(value).replaceAll("\n")
            .let { tagPattern.matcher(it).replaceAll("") }
            .replace("&amp;", "&")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&quot;", "\"")
            .replace("&#39;", "'")
            .replace("&nbsp;", " ")
            .lineSequence()
            .map(String::trim)
            .filter(String::isNotEmpty)
            .joinToString("\n")
    }
}
