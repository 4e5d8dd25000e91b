// Stands in for Mapbox's map SDK (renderer): the offline manager. A style pack's load counts the
// style's resources (the style, its sprite image and index, and its glyph ranges, less the CJK
// ranges when ideographs are rasterized on the device; nothing is fetched) and reports progress
// per resource and its completion on the main thread.
package com.mapbox.maps

import android.os.Handler
import android.os.Looper
import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.Value
import com.mapbox.common.Cancelable

enum class GlyphsRasterizationMode { NO_GLYPHS_RASTERIZED_LOCALLY, IDEOGRAPHS_RASTERIZED_LOCALLY }

class StylePackLoadOptions private constructor(val glyphsRasterizationMode: GlyphsRasterizationMode, val metadata: Value?) {
    class Builder {
        private var mode = GlyphsRasterizationMode.NO_GLYPHS_RASTERIZED_LOCALLY
        private var metadata: Value? = null
        fun glyphsRasterizationMode(mode: GlyphsRasterizationMode) = apply { this.mode = mode }
        fun metadata(metadata: Value?) = apply { this.metadata = metadata }
        fun build() = StylePackLoadOptions(mode, metadata)
    }
}

class StylePackLoadProgress(val completedResourceCount: Long, val requiredResourceCount: Long)

class StylePack(val styleURI: String, val completedResourceCount: Long, val requiredResourceCount: Long)

class StylePackError(val message: String) {
    override fun toString() = message
}

fun interface StylePackLoadProgressCallback {
    fun run(progress: StylePackLoadProgress)
}

fun interface StylePackCallback {
    fun run(stylePack: Expected<StylePackError, StylePack>)
}

class TilesetDescriptorOptions private constructor(val styleURI: String, val minZoom: Int, val maxZoom: Int) {
    class Builder {
        private var styleURI = ""
        private var minZoom = 0
        private var maxZoom = 16
        fun styleURI(styleURI: String) = apply { this.styleURI = styleURI }
        fun minZoom(minZoom: Byte) = apply { this.minZoom = minZoom.toInt() }
        fun maxZoom(maxZoom: Byte) = apply { this.maxZoom = maxZoom.toInt() }
        /**
         * Ignored here, unlike Mapbox's builder, which stores the pixel ratio in the options.
         */
        fun pixelRatio(pixelRatio: Float) = this
        fun build() = TilesetDescriptorOptions(styleURI, minZoom, maxZoom)
    }
}

class TilesetDescriptor internal constructor(val styleURI: String, val minZoom: Int, val maxZoom: Int)

class OfflineManager {
    private val handler = Handler(Looper.getMainLooper())

    fun createTilesetDescriptor(options: TilesetDescriptorOptions) =
        TilesetDescriptor(options.styleURI, options.minZoom, options.maxZoom)

    fun loadStylePack(
        styleURI: String,
        options: StylePackLoadOptions,
        progressCallback: StylePackLoadProgressCallback,
        callback: StylePackCallback,
    ): Cancelable {
        var canceled = false
        handler.post {
            if (!styleURI.startsWith("mapbox://styles/")) {
                callback.run(Expected.ofError(StylePackError("Invalid style URI: $styleURI")))
                return@post
            }
            val glyphRanges = if (options.glyphsRasterizationMode == GlyphsRasterizationMode.IDEOGRAPHS_RASTERIZED_LOCALLY) {
                GLYPH_RANGES - CJK_GLYPH_RANGES
            } else {
                GLYPH_RANGES
            }
            val required = 3L + glyphRanges
            for (done in 1..required) {
                if (canceled) break
                progressCallback.run(StylePackLoadProgress(done, required))
            }
            callback.run(
                if (canceled) Expected.ofError(StylePackError("Style pack load canceled"))
                else Expected.ofValue(StylePack(styleURI, required, required))
            )
        }
        return Cancelable { canceled = true }
    }

    private companion object {
        /** 256-codepoint ranges of the basic multilingual plane. */
        const val GLYPH_RANGES = 256L

        /** Ranges U+3400 to U+9FFF (CJK ideographs). */
        const val CJK_GLYPH_RANGES = (0xA000L - 0x3400L) / 256
    }
}
