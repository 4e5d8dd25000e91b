/*
 * Groups typeface-building hooks and a set of stateless helpers. The abstract class leaves font
 * matching, style flags and typeface creation to subclasses, and supplies shared code for loading
 * a font resource through a temporary file and for picking the closest FontInfo. Its companion
 * holds helpers for stream reads, tracing, HTTP headers, edge effects, map options, JSON lexers,
 * GPX export, cache keys, zip items and serializer lookup. The only shared mutable state is the
 * pair of reflection-cache fields used by isTraceEnabled. buildGpx writes text through escapeXml
 * and each point through appendTrackPoint, and buildCacheKey hands its joined values to
 * hashString.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import android.os.Trace
import android.util.Log
import android.widget.EdgeEffect

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry
import androidx.core.graphics.TypefaceCompatUtil
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat.FontInfo
import androidx.emoji2.text.DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper
import androidx.emoji2.text.DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API28
import androidx.emoji2.text.FontRequestEmojiCompatConfig
import app.fileutil.FileConstants
import app.model.Trail
import app.res.StringResources
import com.google.android.material.shape.ShapePath
import com.velvefen.hikely.R
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.gestures.GesturesOptions
import com.mapbox.maps.plugin.gestures.GesturesOptionsBuilder
import com.mapbox.maps.plugin.scalebar.ScaleBarOptions
import com.mapbox.maps.plugin.scalebar.ScaleBarOptionsBuilder
import com.mapbox.maps.plugin.scalebar.ScaleBarPlugin
import net.lingala.zip4j.exception.ZipException
import app.model3.BaseItem

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.nio.CharBuffer
import java.security.MessageDigest
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.intercepted

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.AbstractPolymorphicSerializer
import kotlinx.serialization.findPolymorphicSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.internal.StringJsonLexer
import kotlinx.serialization.json.internal.StringJsonLexerWithComments

abstract class TrailMath {

    constructor() {
        ConcurrentHashMap<Long, Any>()
    }

    constructor(i: Int)

    abstract fun applyEdgeEffect(path: ShapePath, value: Float, y: Float)

    abstract fun setTextStyle(i: Int)

    abstract fun isFontAvailable(): Boolean

    abstract fun setTypefaceStyle(typeface:Typeface, i: Boolean)

    abstract fun createFromFontInfo(context: Context?, array: Array<FontInfo>?, i: Int): Typeface?

    open fun createFromFontInfoWithFallback(
        context: Context?,
        list: MutableList<FontInfo>,
        i: Int
    ): Typeface? {
        // The base version throws IllegalStateException on every call, so a result can only come
        // from a subclass that overrides it.
        throw IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+")
    }

    abstract fun createFromFontFamilyFiles(
        context: Context?,
        entry: FontFamilyFilesResourceEntry?,
        resources: Resources,
        i: Int
    ): Typeface?

    abstract fun setItalic(boolean:Boolean)
    abstract fun setBold(boolean:Boolean)

    open fun createFromResourcesFontFile(
        context: Context,
        resources: Resources,
        i: Int,
        path: String,
        style: Int
    ): Typeface? {
        // When no temporary file can be obtained, the method returns null without trying to load
        // the font.
        val createCacheFile: File = TypefaceCompatUtil.getTempFile(context) ?: return null
        return try {
            // The resource with id i is copied into the temporary file first, and a failed copy
            // yields null rather than a typeface.
            if (TypefaceCompatUtil.copyToFile(createCacheFile, resources, i)) {
                Typeface.createFromFile(createCacheFile.path)
            } else {
                null
            }
        } catch (e: RuntimeException) {
            // A RuntimeException from copying or from Typeface.createFromFile also ends in null,
            // so callers only need to handle a null result.
            null
        } finally {
            // The temporary copy is deleted on every path: after success, after a failed copy, and
            // after an exception.
            createCacheFile.delete()
        }
    }

    open fun findBestFontInfo(array: Array<FontInfo>, style: Int): FontInfo? {
        // Bit 1 of style selects weight 700 instead of 400, and bit 2 asks for italic, so style 3
        // targets bold italic.
        val targetWeight = if ((style and 1) == 0) 400 else 700
        val italic = (style and 2) != 0
        var best: FontInfo? = null
        var bestScore = Int.MAX_VALUE
        for (candidate: FontInfo in array) {
            // Weight distance counts twice and an italic mismatch adds one. For style 3, an
            // upright 700 scores 1 and an italic 600 scores 200, so the upright 700 wins.
            val score = Math.abs(candidate.weight - targetWeight) * 2 + if (candidate.isItalic == italic) 0 else 1
            // The strict comparison keeps the earliest of equally scored candidates, and an empty
            // array leaves best null.
            if (best == null || bestScore > score) {
                best = candidate
                bestScore = score
            }
        }
        return best
    }

    companion object {

        /**
         * Cached value of Trace.TRACE_TAG_APP, read by reflection below API 29 and passed to
         * isTagEnabled on each call.
         */
        var traceTagApp = 0L
        /**
         * Cached reflective handle to Trace.isTagEnabled. Once it is non-null, traceTagApp has
         * already been loaded.
         */
        var isTagEnabledMethod: Method? = null

        inline fun isTraceEnabled(): Boolean {
            // From API 29 the public Trace.isEnabled is used, and the reflection cache is never
            // touched.
            if (Build.VERSION.SDK_INT >= 29) {
                return Trace.isEnabled()
            }
            return try {
                // The field is read before the method handle is stored. If the field lookup fails,
                // nothing is cached and the lookup is tried again on the next call.
                if (isTagEnabledMethod == null) {
                    val field = Trace::class.java.getField("TRACE_TAG_APP")
                    traceTagApp = field.getLong(null)
                    isTagEnabledMethod = Trace::class.java.getMethod("isTagEnabled", java.lang.Long.TYPE)
                }
                isTagEnabledMethod!!.invoke(null, traceTagApp) as Boolean
            } catch (e: Exception) {
                // A failure inside isTagEnabled itself is rethrown: a RuntimeException cause as
                // is, and any other cause wrapped in a RuntimeException.
                if (e is InvocationTargetException) {
                    val cause = e.cause
                    if (cause is RuntimeException) {
                        throw cause
                    }
                    throw RuntimeException(cause)
                }
                // Other reflection failures, such as a missing field or method, are logged and
                // reported as tracing disabled.
                Log.v("Trace", "Unable to call isTagEnabled via reflection", e)
                false
            }
        }

        fun isEndToEndHeader(str: String): Boolean {
            // Returns false for the connection-level (hop-by-hop) header names, compared without
            // case, and true for every other name.
            return !str.equals("Connection", ignoreCase = true) &&
                    !str.equals("Keep-Alive", ignoreCase = true) &&
                    !str.equals("Proxy-Authenticate", ignoreCase = true) &&
                    !str.equals("Proxy-Authorization", ignoreCase = true) &&
                    !str.equals("TE", ignoreCase = true) &&
                    !str.equals("Trailers", ignoreCase = true) &&
                    !str.equals("Transfer-Encoding", ignoreCase = true) &&
                    !str.equals("Upgrade", ignoreCase = true)
        }

        inline fun pullEdgeEffect(edgeEffect: EdgeEffect, f: Float, f2: Float): Float {
            // From API 31 the edge effect reports how much of the pull it consumed. Older versions
            // apply the pull and report all of f as consumed.
            if (Build.VERSION.SDK_INT >= 31) {
                return edgeEffect.onPullDistance(f, f2)
            }
            edgeEffect.onPull(f, f2)
            return f
        }

        inline fun hasRequestBody(method: String): Boolean {
            // The comparison is exact and case-sensitive, so "get" or "head" counts as a method
            // with a body.
            return !method.equals("GET") && !method.equals("HEAD")
        }

        @Throws(IOException::class)
        fun readFully(inputStream: InputStream, buffer: ByteArray): Int {
            // An immediate end of stream is an error. A first read that fills the buffer returns
            // at once.
            var read = inputStream.read(buffer)
            if (read == -1) {
                throw IOException("Unexpected EOF reached when trying to read stream")
            } else if (read == buffer.size) {
                return read
            } else {
                if (read < 0) {
                    throw IOException("Invalid readLength")
                } else if (read == 0) {
                    // A first read of zero bytes is not retried. With a non-empty buffer it
                    // reaches the exception below.
                    read = 0
                } else {
                    var length = buffer.size - read
                    var lastRead = 0
                    var attempt = 1
                    // Retry a limited number of times until the buffer is full or the stream ends
                    while (read < buffer.size && lastRead != -1 && attempt < 15) {
                        // Example: a 10-byte buffer whose first read gives 4 asks for the
                        // remaining 6 at offset 4. A read of 6 then brings the total to 10. At
                        // most 14 extra reads are made.
                        lastRead = inputStream.read(buffer, read, length)
                        if (lastRead > 0) {
                            read += lastRead
                            length -= lastRead
                        }
                        attempt++
                    }
                }
                // The buffer counts only when every byte is filled, whether the loop ends at end
                // of stream or by running out of attempts.
                if (read == buffer.size) {
                    return read
                }
                throw IOException("Cannot read fully into byte buffer")
            }
        }

        @Throws(IOException::class)
        fun readChunk(inputStream: InputStream, buffer: ByteArray, offset: Int, length: Int): Int {
            // Offset and length are checked before the zero-length shortcut. The bounds check runs
            // only for non-zero lengths.
            require(offset >= 0) { "Negative offset" }
            require(length >= 0) { "Negative length" }
            if (length == 0) {
                return 0
            }
            require(offset + length <= buffer.size) { "Length greater than buffer size" }
            var total = 0
            while (total != length) {
                // Each read continues at offset + total and asks only for the bytes still missing,
                // so partial reads add up without overlap.
                val read = inputStream.read(buffer, offset + total, length - total)
                if (read != -1) {
                    total += read
                } else if (total == 0) {
                    // -1 is returned only when the stream ends before any byte is read. A later
                    // end of stream returns the shorter count instead.
                    return -1
                } else {
                    break
                }
            }
            return total
        }

        fun escapeXml(input: String): String {
            // Ampersands are replaced first so that the entities added by the later replacements
            // are not escaped a second time.
            return input.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;")
        }

        inline fun buildDefaultOptions(block: GesturesOptionsBuilder.() -> Unit): GesturesOptions {
            // These defaults are set before the caller's block runs, so the block can override any
            // of them.
            val builder = GesturesOptionsBuilder().apply {
                scrollEnabled = true
                pitchEnabled = true
                rotateEnabled = true
                simultaneousRotateAndPinchToZoomEnabled = true
                pinchToZoomEnabled = true
                scrollMode = 3
                doubleTapToZoomInEnabled = true
                doubleTouchToZoomOutEnabled = true
                quickZoomEnabled = true
                increaseScrollThresholdWhenPinchingEnabled = true
                increaseRotateThresholdWhenPinchingEnabled = true
                scrollDecelerationEnabled = true
                rotateDecelerationEnabled = true
                flingDecelerationEnabled = true
                decelerationRate = 1.0f
                zoomAnimatorAlwaysEnabled = true
            }
            builder.block()
            // pinchScrollEnabled is not among the defaults above, so unless the block sets it, it
            // keeps the builder's own initial value.
            return GesturesOptions(
                scrollEnabled = builder.scrollEnabled,
                pitchEnabled = builder.pitchEnabled,
                rotateEnabled = builder.rotateEnabled,
                simultaneousRotateAndPinchToZoomEnabled = builder.simultaneousRotateAndPinchToZoomEnabled,
                pinchToZoomEnabled = builder.pinchToZoomEnabled,
                scrollMode = builder.scrollMode,
                doubleTapToZoomInEnabled = builder.doubleTapToZoomInEnabled,
                doubleTouchToZoomOutEnabled = builder.doubleTouchToZoomOutEnabled,
                quickZoomEnabled = builder.quickZoomEnabled,
                pinchScrollEnabled = builder.pinchScrollEnabled,
                increaseScrollThresholdWhenPinchingEnabled = builder.increaseScrollThresholdWhenPinchingEnabled,
                increaseRotateThresholdWhenPinchingEnabled = builder.increaseRotateThresholdWhenPinchingEnabled,
                scrollDecelerationEnabled = builder.scrollDecelerationEnabled,
                rotateDecelerationEnabled = builder.rotateDecelerationEnabled,
                flingDecelerationEnabled = builder.flingDecelerationEnabled,
                decelerationRate = builder.decelerationRate,
                zoomAnimatorAlwaysEnabled = builder.zoomAnimatorAlwaysEnabled
            )
        }


        inline fun buildBoxParams(block: ScaleBarOptionsBuilder.() -> Unit): ScaleBarOptions {
            // Scale-bar defaults are set first, with equal 4f margins, and the caller's block may
            // then change any of them.
            val builder = ScaleBarOptionsBuilder().apply {
                enabled = true
                gravity = 8388691
                marginLeft = 4f
                marginTop = 4f
                marginRight = 4f
                marginBottom = 4f
            }
            builder.block()
            return ScaleBarOptions(
                enabled = builder.enabled,
                gravity = builder.gravity,
                marginLeft = builder.marginLeft,
                marginTop = builder.marginTop,
                marginRight = builder.marginRight,
                marginBottom = builder.marginBottom
            )
        }
        
        internal fun createJsonLexer(json: Json, source: String): StringJsonLexer {
            // The comment-tolerant lexer is chosen only when the Json configuration allows
            // comments.
            return if (!json.configuration.allowComments) StringJsonLexer(source) else StringJsonLexerWithComments(source)
        }

        fun appendTrackPoint(
            xml: StringBuilder, lat: Double, lon: Double, elevation: Double, time: Long,
            power: Double?, hr: Double?, cadence: Double?, ox: Double?
        ) {
            // Latitude and longitude are written in Kotlin's default Double form, without locale
            // formatting or rounding.
            xml.append("  <trkpt lat=\"$lat\" lon=\"$lon\">")
            // An elevation of exactly -99999.0 marks a missing value, and the ele element is then
            // left out.
            if (elevation != -99999.0) {
                xml.append("<ele>${"%.2f".format(Locale.US, elevation)}</ele>")
            }
            // Only positive times are written. They are formatted in UTC with milliseconds, using
            // a new formatter on each call.
            if (time > 0) {
                val d = java.util.Date(time)
                val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                sdf.timeZone = java.util.TimeZone.getTimeZone("UTC")
                xml.append("<time>${sdf.format(d)}</time>")
            }
            // The extensions element is written only when all four sensor values are present, so
            // one missing value drops all of them.
            if (power != null && hr != null && cadence != null && ox != null) {
                // Values are rounded to whole numbers with a US locale. For example, power 250.4,
                // hr 140.6, cadence 90 and ox 97 give "250,141,90,97".
                val values = listOf(power, hr, cadence, ox).joinToString(",") { String.format(Locale.US, "%.0f", it) }
                xml.append("<extensions><h:r>$values</h:r></extensions>")
            }
            xml.append("</trkpt>\n")
        }

        fun beginTraceSection(section: String) {
            // Trace section names are limited to 127 characters
            val limitedSection = if (section.length > 127) section.substring(0, 127) else section
            Trace.beginSection(limitedSection)
        }

        fun buildCacheKey(
            distanceMeters: Long,
            movingTimeSeconds: Long,
            movingTimeMillis: Long,
            elapsedTimeSeconds: Long,
            totalElevationGainMeters: Int,
            highestElevationMeters: Int
        ): String {
            // Holds movingTimeMillis when it is positive, and otherwise elapsedTimeSeconds times
            // 1000. For example, 0 and 70 give 70000.
            val effectiveMovingTimeSec = movingTimeMillis.takeIf { it > 0 } ?: (elapsedTimeSeconds * 1000)
            // The distance only contributes to the key when all other values are missing
            val distanceToUse = distanceMeters.takeIf {
                movingTimeSeconds <= 0 && effectiveMovingTimeSec <= 0 && totalElevationGainMeters <= 0 && highestElevationMeters <= 0
            }
            // Example: moving time 60 s, no millis, elapsed 70 s, gain 120, highest 900 hashes
            // "60:70000:120:900:0". If all of these are zero or less, a distance of 5000 hashes
            // "0:0:0:0:5000".
            return hashString("$movingTimeSeconds:$effectiveMovingTimeSec:$totalElevationGainMeters:$highestElevationMeters:${distanceToUse ?: 0L}")
        }

        fun checkArgument(message: String, condition: Boolean) {
            // A false condition throws IllegalArgumentException carrying the given message.
            require(condition, lazyMessage = { message })
        }

        fun checkNonNegative(i: Int) {
            if (i < 0) {
                // A negative value throws IllegalArgumentException with no message.
                throw IllegalArgumentException()
            }
        }

        fun checkNotNull(obj: Any?, message: String) {
            if (obj == null) {
                // Used by loadEmojiFontProvider to fail with a message when there is no package
                // manager.
                throw NullPointerException(message)
            }
        }

        fun encodeToBytes(chars: CharArray, useUtf8: Boolean): ByteArray {
            try {
                if (useUtf8) {
                    // The encoded buffer's limit is the count of bytes produced, so exactly that
                    // many bytes are copied out.
                    val encode = FileConstants.UTF8.encode(CharBuffer.wrap(chars))
                    val bytes = ByteArray(encode.limit())
                    encode.get(bytes)
                    return bytes
                }
            } catch (e: Exception) {
                // Fall back to a plain char-to-byte conversion
            }
            // In this fallback, each char is narrowed to its low 8 bits. For example, 'é' (0xE9)
            // stays 0xE9, while '€' (U+20AC) becomes 0xAC.
            val plainBytes = ByteArray(chars.size)
            for (i in chars.indices) {
                plainBytes[i] = chars[i].code.toByte()
            }
            return plainBytes
        }

        inline fun loadEmojiFontProvider(context: Context): FontRequestEmojiCompatConfig? {
            // The signature helper depends on the API level, with a separate helper from API 28
            // onward.
            val signatureHelper = if (Build.VERSION.SDK_INT >= 28) DefaultEmojiCompatConfigHelper_API28() else DefaultEmojiCompatConfigHelper()
            val packageManager = context.packageManager
            checkNotNull(packageManager, "Package manager required to locate emoji font provider")
            // Only content providers that answer this action are considered, and entries without
            // providerInfo are skipped.
            val providersIterator = packageManager.queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0).iterator()
            var providerInfo: ProviderInfo? = null
            // Only a provider installed as a system app is accepted
            while (providersIterator.hasNext()) {
                val candidate = providersIterator.next().providerInfo ?: continue
                val applicationInfo = candidate.applicationInfo
                if (applicationInfo != null && (applicationInfo.flags and 1) == 1) {
                    providerInfo = candidate
                    break
                }
            }
            var fontRequest: FontRequest? = null
            if (providerInfo != null) {
                try {
                    val authority = providerInfo.authority
                    val providerPackageName = providerInfo.packageName
                    // The provider's signing certificates are turned into byte arrays to form a
                    // single accepted certificate set for the font request.
                    val signatures = signatureHelper.getSigningSignatures(packageManager, providerPackageName)
                    val signatureList = ArrayList<ByteArray>()
                    for (signatureCerts in signatures) {
                        signatureList.add(signatureCerts.toByteArray())
                    }
                    val listOf = Collections.singletonList<List<ByteArray>>(signatureList)
                    fontRequest = FontRequest(
                        authority,
                        providerPackageName,
                        "emojicompat-emoji-font",
                        listOf
                    )
                } catch (e: PackageManager.NameNotFoundException) {
                    // If the provider package cannot be found, the error is logged and no font
                    // request is built, so the method returns null.
                    Log.wtf("emoji2.text.DefaultEmojiConfig", e)
                }
            }
            // The result is null whenever no qualifying provider was found or its signatures could
            // not be read.
            return fontRequest?.let { FontRequestEmojiCompatConfig(context, it) }
        }

        inline fun dosDateToMillis(dosDate: Long): Long {
            val c = Calendar.getInstance()
            // Fields are unpacked from the packed DOS layout: year since 1980 in bits 25 to 31,
            // month 1 to 12 in bits 21 to 24 (shifted to Calendar's zero-based months), day in
            // bits 16 to 20, hour in 11 to 15, and minute in 5 to 10.
            c.set(
                ((dosDate shr 25) and 0x7f).toInt() + 1980,
                ((dosDate shr 21) and 0x0f).toInt() - 1,
                ((dosDate shr 16) and 0x1f).toInt(),
                ((dosDate shr 11) and 0x1f).toInt(),
                ((dosDate shr 5) and 0x3f).toInt(),
                ((dosDate shl 1) and 0x3e).toInt()
            )
            // Milliseconds are cleared so the result does not carry over the current time's
            // fraction. The Calendar uses the device's default time zone.
            c.set(java.util.Calendar.MILLISECOND, 0)
            return c.time.time + (dosDate shr 32)
        }

        inline fun buildGpx(trail: Trail, useTrace: Boolean): String {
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
            // The metadata name gets a "_Src" suffix when the source trace is exported. The track
            // name below never gets it.
            xml.append(" <name>${TrailMath.escapeXml(trail.title + if (useTrace) "_Src" else "")}</name>\n")
            if (trail.description.isNotEmpty()) {
                xml.append(" <desc>${TrailMath.escapeXml(trail.description)}</desc>\n")
            }
            xml.append(" <author><name>${TrailMath.escapeXml(trail.user)}</name></author>\n")
            // The metadata time always comes from the first entry of trail.coordinates, even when
            // the points come from srcCoordinates, and is left out unless positive.
            val time = trail.coordinates.firstOrNull()?.time?.takeIf { it > 0 }
            if (time != null) {
                val d = java.util.Date(time)
                val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                sdf.timeZone = java.util.TimeZone.getTimeZone("UTC")
                xml.append(" <time>${sdf.format(d)}</time>\n")
            }
            xml.append("</metadata>\n")
            xml.append("<trk>\n")
            xml.append(" <name>${TrailMath.escapeXml(trail.title)}</name>\n")
            xml.append(" <trkseg>\n")
            // With useTrace, the source points are written, with sensor values included only for
            // points flagged hasSensorData. Otherwise the processed coordinates are written
            // without extensions.
            if (useTrace) {
                for (p in trail.srcCoordinates) {
                    val power = if (p.hasSensorData) p.power else null
                    val hr = if (p.hasSensorData) p.heartRate else null
                    val cad = if (p.hasSensorData) p.cadence else null
                    val ox = if (p.hasSensorData) p.oxygen else null
                    TrailMath.appendTrackPoint(xml, p.latitude, p.longitude, p.elevation, p.time, power, hr, cad, ox)
                }
            } else {
                for (p in trail.coordinates) {
                    TrailMath.appendTrackPoint(xml, p.latitude, p.longitude, p.elevation, p.time, null, null, null, null)
                }
            }
            xml.append(" </trkseg>\n")
            xml.append("</trk>\n")
            xml.append("</gpx>")
            return xml.toString()
        }

        @OptIn(InternalSerializationApi::class)
        fun findPolymorphicSerializer(serializer: AbstractPolymorphicSerializer<Any>, encoder: Encoder, value: Any): SerializationStrategy<Any> {
            // The non-throwing lookup is tried first, and a found serializer is returned directly.
            val result = serializer.findPolymorphicSerializerOrNull(encoder, value)
            if (result == null) {
                val kClass = value::class
                val baseClass = serializer.baseClass
                val className = kClass.simpleName
                // The library's lookup throws the subtype-not-registered error for this value.
                return serializer.findPolymorphicSerializer(encoder, value)
            }
            return result
        }

        @OptIn(InternalSerializationApi::class)
        fun findPolymorphicDecoderSerializer(serializer: AbstractPolymorphicSerializer<Any>, decoder: CompositeDecoder, str: String?): DeserializationStrategy<Any> {
            // str is the discriminator value read from input and may be null. The throwing lookup
            // runs only when no serializer is found, and it reports the failure.
            return serializer.findPolymorphicSerializerOrNull(decoder, str)
                ?: serializer.findPolymorphicSerializer(decoder, str)
        }

        @Throws(ZipException::class)
        fun getEffectiveCompressionMethod(b: BaseItem): Int {
            val d = b.compressionMethod
            // For compressionMethod 3, the effective method is taken from the AES extra data
            // record, and a missing record raises ZipException. Any other value is returned
            // unchanged.
            return if (d == 3) b.aesExtraDataRecord?.compressionMethod ?: throw ZipException("AesExtraDataRecord not present in local header for aes encrypted data") else d
        }

        fun getEdgeDistance(edgeEffect: EdgeEffect): Float {
            if (Build.VERSION.SDK_INT >= 31) {
                // Below API 31 the distance is reported as 0 because the edge effect exposes none.
                return edgeEffect.distance
            }
            return 0.0f
        }

        fun getScaleBarPlugin(mapView: MapView): ScaleBarPlugin {
            // A map without the scale-bar plugin registered fails here with NullPointerException
            // from the non-null assertion.
            return mapView.getPlugin<Any>("MAPBOX_SCALEBAR_PLUGIN_ID")!! as ScaleBarPlugin
        }

        fun hashString(input: String): String {
            // The SHA-256 digest is cut to its first 8 bytes, each written as two lowercase hex
            // digits, so every key is 16 characters long.
            return MessageDigest.getInstance("SHA-256")
                .digest(input.toByteArray(Charsets.UTF_8))
                .take(8)
                .joinToString("") { String.format("%02x", it) }
        }

        fun <T> interceptedContinuation(continuation: Continuation<T>): Continuation<T> {
            // Wraps the continuation through the ContinuationInterceptor in its context. If the
            // context has none, the same continuation is returned.
            return continuation.intercepted()
        }

    }
}
