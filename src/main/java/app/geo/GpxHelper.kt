/*
 * Turns a document chosen by URI into a TrailImportResult. The display name's extension selects
 * the parser: GPX is read here with a SAX parse, and KML and KMZ streams go to KmlParser. For GPX,
 * GpxParser fills a GpxData that shares its point lists with parseGpx, and those points are then
 * mapped into a Trail with times, duration, statistics and a title. Expected problems come back as
 * ImportFailure values instead of being thrown: an unopenable stream, an unknown extension, a
 * route-only or empty GPX, or a parse exception.
 */
package app.geo

import android.content.Context
import android.net.Uri
import android.util.Log
import app.model.RawGpsSample as DetailedTrailPoint
import app.model.GeoPoint
import app.model.Trail
import java.io.File
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import location.TrackStatistics
import javax.xml.parsers.SAXParserFactory

object GpxHelper {
    /**
     * Formats the trail's start and end times as "yyyy-MM-dd HH:mm:ss" using the default locale
     * and time zone.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /**
     * Uses the first row's non-blank "_display_name" from the content resolver. Otherwise it uses
     * the URI's last path segment, then its path, then "unknown", so the result is never null.
     */
    fun getDisplayName(
        context: Context,
        uri: Uri
    ): String {
        val cursor = context.contentResolver.query(
            uri,
            arrayOf("_display_name"),
            null,
            null,
            null
        )
        cursor?.use { cursor ->
            val index = cursor.getColumnIndex("_display_name")
            // getColumnIndex gives -1 when the provider lacks the column, and moveToFirst is false
            // for an empty cursor; both fall through to the URI fallbacks.
            if (index != -1 && cursor.moveToFirst()) {
                cursor.getString(index)
                    ?.takeIf {
                        it.isNotBlank()
                    }?.let { return it }
            }
        }
        return uri.lastPathSegment
            ?: uri.path
            ?: "unknown"
    }

    /**
     * The extension is lowercased with Locale.ROOT, so "Ride.GPX" selects the GPX branch. A stream
     * that cannot be opened yields OpenStreamFailed, and use closes the stream once parsing
     * returns.
     */
    fun parseTrackFile(
        context: Context,
        uri: Uri
    ): TrailImportResult {
        val fileName = getDisplayName(context, uri)
        // For "trip.v2.KMZ" this gives "kmz"; a name without a dot gives "", which reaches the
        // else branch with a null detail.
        val ext = File(fileName).name.substringAfterLast('.', "").lowercase(Locale.ROOT)

        // 使用扩展名判断格式（支持 .gpx 和 .xml，都是 GPX 格式）
        return when (ext) {
            "gpx", "xml" -> {
                context.contentResolver.openInputStream(uri)?.use {
                    parseGpx(getDisplayName(context, uri), it)
                } ?: TrailImportResult(
                    failure = ImportFailure.OpenStreamFailed
                )
            }
            "kml" -> {
                context.contentResolver.openInputStream(uri)?.use {
                    KmlParser.parseKml(fileName, it)
                } ?: TrailImportResult(
                    failure = ImportFailure.OpenStreamFailed
                )
            }
            "kmz" -> {
                context.contentResolver.openInputStream(uri)?.use {
                    KmlParser.parseKmz(fileName, it)
                } ?: TrailImportResult(
                    failure = ImportFailure.OpenStreamFailed
                )
            }
            else -> TrailImportResult(
                failure = ImportFailure.UnsupportedFormat,
                detail = File(fileName).name.substringAfterLast('.', "").ifBlank { null }
            )
        }
    }

    fun parseGpx(
        fileName: String,
        inputStream: InputStream
    ): TrailImportResult {
        val factory = SAXParserFactory.newInstance()
        // Imported files are untrusted, so external entities are never resolved
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        val parser = factory.newSAXParser()
        val handler = GpxParser()
        val waypoints = ArrayList<Waypoint>()
        val trackPoints = ArrayList<TrackPoint>()
        val data = GpxData(
            trackName = null,
            trackType = null,
            authorName = null,
            description = null,
            waypoints = waypoints,
            trackPoints = trackPoints
        )
        // The handler gets the shared GpxData, an empty text buffer and a fresh element stack
        // before parse runs. The local lists are the ones held by data, so the results of parsing
        // are read through them below.
        handler.data = data
        handler.text = ""
        handler.stack = ArrayDeque<String>()

        return try {
            parser.parse(inputStream, handler)

            // With no track points, routeSeen separates a route-only file from one that has no
            // usable points at all.
            if (trackPoints.isEmpty()) {
                // 如果有航迹点但没有轨迹点，可能是航迹(rte/rtept)格式
                if (handler.routeSeen) {
                    Log.e("GpxHelper", "导入失败：该 GPX 文件是航迹(rte/rtept)格式，当前仅支持轨迹(trk/trkpt)格式。")
                    return TrailImportResult(
                        failure = ImportFailure.GpxRouteNotSupported
                    )
                }
                Log.e("GpxHelper", "导入失败：GPX 文件中没有轨迹点(trkpt)。")
                return TrailImportResult(
                    failure = ImportFailure.NoTrackPoints
                )
            }

            val trail = Trail()
            // A missing elevation becomes 0.0 and a missing time becomes 0; start, end and
            // duration come from the first and last points that have a time, so only a file
            // without any times reads as the epoch.
            trail.coordinates = trackPoints.map { point ->
                GeoPoint(
                    point.latitude,
                    point.longitude,
                    point.elevation ?: 0.0,
                    point.time?.time ?: 0L
                )
            }.toMutableList()

            // Detailed points are only kept when every track point carries the full set of values
            val detailPoints = data.trackPoints.mapNotNull { point ->
                val elevation = point.elevation ?: return@mapNotNull null
                val time = point.time?.time ?: return@mapNotNull null
                val speed = point.speed ?: return@mapNotNull null
                val bearing = point.bearing ?: return@mapNotNull null
                val accuracy = point.accuracy ?: return@mapNotNull null
                val verticalAccuracy = point.verticalAccuracy ?: return@mapNotNull null
                DetailedTrailPoint(
                    point.latitude,
                    point.longitude,
                    elevation,
                    time,
                    speed,
                    bearing,
                    accuracy,
                    verticalAccuracy
                )
            }
            // srcCoordinates is set only when no point was dropped. For example, with 100 points
            // where one lacks speed, detailPoints has 99 entries and srcCoordinates keeps Trail's
            // default.
            if (trail.coordinates.isNotEmpty() && detailPoints.size == trail.coordinates.size) {
                trail.srcCoordinates = detailPoints.toMutableList()
            }

            // Coordinates are non-empty at this point, so both first and last are present.
            val first = trail.coordinates.firstOrNull()
            if (first != null) {
                val last = trail.coordinates.lastOrNull()
                if (last != null) {
                    // cordSys becomes 1 only when the first point lies inside CoordinateRegion;
                    // otherwise Trail's default stays.
                    if (CoordinateRegion.contains(first.latitude, first.longitude)) {
                        trail.cordSys = 1
                    }
                    val times = trackPoints.mapNotNull { it.time?.time }
                    val startMs = times.firstOrNull() ?: first.time
                    val endMs = times.lastOrNull() ?: last.time
                    trail.startTime = dateFormat.format(Date(startMs))
                    trail.endTime = dateFormat.format(Date(endMs))
                    // Milliseconds are truncated to whole seconds. Times of 10:00:00.000 and
                    // 10:30:00.900 give 1800. movingTime receives the same value, because no
                    // pauses are detected here.
                    val duration = ((endMs - startMs) / 1000).toInt()
                    trail.duration = duration
                    trail.movingTime = duration
                    // computeStatistics must run before the next two lines, because
                    // originalDistance and originalAscent copy the values it fills in.
                    TrackStatistics.computeStatistics(trail)
                    trail.originalDistance = trail.distance
                    trail.originalAscent = trail.ascent
                    trail.title = resolveTrackName(data.trackName, fileName)
                    trail.description = data.description ?: ""
                    trail.src = 2
                }
            }
            TrailImportResult(
                trail = trail
            )
        } catch (e: Exception) {
            // Any exception from parsing or mapping becomes ParseError. The detail is "ClassName:
            // message", or just the class name when the message is null or blank.
            Log.e(
                "GpxHelper",
                "解析错误: ${e.javaClass.simpleName} - ${e.message}",
                e
            )
            TrailImportResult(
                failure = ImportFailure.ParseError,
                detail = listOfNotNull(
                    e.javaClass.simpleName,
                    e.message?.takeIf { it.isNotBlank() }
                ).joinToString(": ")
            )
        }
    }

    /**
     * A trimmed track name is used when non-empty; otherwise the file's base name is used. The
     * result passes through B, and then a trailing ".gpx" or ".xml" is removed regardless of case.
     */
    fun resolveTrackName(
        trackName: String?,
        fileName: String
    ): String {
        val fileBaseName = File(fileName).name
        val baseName = trackName?.trim()?.ifEmpty {
            fileBaseName
        } ?: fileBaseName
        val normalizedName = com.bumptech.glide.f_2.B(baseName)
        val cleanName = Pattern.compile("\\.(gpx|xml)$", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE).matcher(
            normalizedName
        ).replaceAll("").trim()
        // When nothing is left, the base name without its extension is returned, unless that is
        // blank. For a base name of ".gpx", nameWithoutExtension is "", so ".gpx" itself is
        // returned.
        if (cleanName.isNotEmpty()) return cleanName

        val finalFileName = File(fileBaseName)
        val fallback = finalFileName.nameWithoutExtension
        return if (fallback.isBlank()) fileBaseName else fallback
    }
}
