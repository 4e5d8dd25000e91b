/*
 * Reads a memory-mapped TRBD boundary file made of a fixed header, an index of regions with bounds
 * and per-level block locations, and plain or gzip geometry blocks. The constructor maps the whole
 * file, validates the header and decodes the entire index into regions, so later lookups read only
 * from memory. feature finds one region's block for a level, decodes it into GeoJSON polygons and
 * wraps them in a Feature, caching decoded geometry for levels above 0. Decoding and cache access
 * share the reader's lock, and close clears the cache before closing the file.
 */
package app.geo

import app.location2.HotpathDiagnostics
import com.mapbox.geojson.Feature
import com.mapbox.geojson.MultiPolygon
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder.LITTLE_ENDIAN
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.zip.GZIPInputStream
import kotlin.math.abs

internal class TrbdReader(file: File) : AutoCloseable {
    private val file = RandomAccessFile(file, "r")
    private val flags: Int
    private val scale: Long
    val lodCount: Int
    private val regions: LinkedHashMap<String, BoundaryIndexEntry>
    /**
     * Keyed by level and region id; level 0 geometry is never stored here.
     */
    private val geometryCache = GeometryCache<String, DecodedBoundaryGeometry>(GEOMETRY_CACHE_CAPACITY, 0.75f, true)
    private val mappedBuffer: MappedByteBuffer

    init {
        val indexReadStart = System.currentTimeMillis()
        val fileLength = this.file.length()
        // The file must hold at least the header and fit in an Int, because the buffer positions
        // and limits set below are Int values.
        require(HEADER_SIZE <= fileLength && fileLength <= Int.MAX_VALUE.toLong()) { "TRBD data is truncated" }
        mappedBuffer = this.file.channel.map(FileChannel.MapMode.READ_ONLY, 0, fileLength).order(LITTLE_ENDIAN) as MappedByteBuffer
        // HEADER_SIZE of 33 is the sum of the fields read here: 4 magic, 2 version, 2 flags, 4
        // count, 1 level count, 4 scale and two 8-byte values.
        val header = mappedBuffer.duplicate().order(LITTLE_ENDIAN)
        require(header.remaining() >= 4) { "TRBD data is truncated" }
        val magic = ByteArray(4).also(header::get)
        require(magic.contentEquals(MAGIC)) { "Invalid TRBD magic" }
        val version = header.uShort()
        require(version == VERSION) { "Unsupported TRBD version: $version" }
        flags = header.uShort()
        // Only the gzip bit may be set; any other bit rejects the file.
        require(flags and FLAG_GZIP.inv() == 0) { "Unsupported TRBD flags: $flags" }
        val indexCount = header.uInt()
        lodCount = header.u8()
        scale = header.uInt()
        val indexOffset = header.u64()
        val indexLength = header.u64()
        // The index must lie between the header and the end of the file, and geometry blocks are
        // later required to start after it.
        require(
            indexCount <= MAX_REGIONS &&
                lodCount in 1..MAX_LODS &&
                scale > 0 &&
                indexOffset >= HEADER_SIZE &&
                indexLength >= 0 &&
                indexOffset + indexLength <= fileLength,
        ) { "Invalid TRBD header" }
        // The slice is bounded to the index, so reading past its end throws instead of running
        // into geometry data. The check after the loop proves every index byte was used.
        val indexBuffer = mappedBuffer.duplicate().order(LITTLE_ENDIAN).apply {
            position(indexOffset.toInt())
            limit((indexOffset + indexLength).toInt())
        }.slice().order(LITTLE_ENDIAN)
        val indexMap = LinkedHashMap<String, BoundaryIndexEntry>(indexCount.toInt())
        repeat(indexCount.toInt()) {
            val regionIdUtf8Size = indexBuffer.uShort()
            require(regionIdUtf8Size > 0) { "Invalid TRBD index" }
            val regionId = indexBuffer.uTf8(regionIdUtf8Size).decodeToString()
            require(regionId.isNotEmpty() && regionId !in indexMap) { "Invalid TRBD index" }
            // Stored integers are divided by scale, so with a scale of 1000000 a stored 116300000
            // becomes 116.3 degrees.
            val bounds = BoundaryBounds(
                indexBuffer.i32().toDouble() / scale,
                indexBuffer.i32().toDouble() / scale,
                indexBuffer.i32().toDouble() / scale,
                indexBuffer.i32().toDouble() / scale,
            )
            require(
                bounds.minLongitude >= -180 && bounds.maxLongitude <= 180 &&
                    bounds.minLatitude >= -90 && bounds.maxLatitude <= 90 &&
                    bounds.minLongitude <= bounds.maxLongitude && bounds.minLatitude <= bounds.maxLatitude,
            ) { "Invalid TRBD bounds" }
            indexMap[regionId] = BoundaryIndexEntry(
                regionId,
                bounds,
                List(lodCount) {
                    val offset = indexBuffer.u64()
                    val blockSize = indexBuffer.uInt()
                    val vertexCount = indexBuffer.uInt()
                    // Geometry blocks must lie after the index and inside the file.
                    require(
                        blockSize in 1..MAX_GEOMETRY_BLOCK_SIZE &&
                            vertexCount in 1..MAX_REGION_VERTEX_COUNT &&
                            offset >= indexOffset + indexLength &&
                            offset + blockSize <= fileLength,
                    ) { "Invalid TRBD LOD index" }
                    BoundaryLodEntry(offset, blockSize.toInt(), vertexCount.toInt())
                },
            )
        }
        require(!indexBuffer.hasRemaining()) { "Invalid TRBD index length" }
        regions = indexMap
        HotpathDiagnostics.i("Footprint") { "TRBD index ready: ${regions.size} regions, ${System.currentTimeMillis() - indexReadStart} ms" }
    }

    fun region(regionId: String): BoundaryIndexEntry? = regions[regionId]

    fun feature(lodLevel: Int, regionId: String, name: String): Feature {
        // The lock covers index lookup, cache access and decoding, so two callers never touch the
        // cache at the same time. The Feature itself is built outside the lock.
        val decoded = synchronized(this) {
            val entry = checkNotNull(regions[regionId]) { "RegionId is missing from TRBD index" }
            val lod = entry.lods.getOrNull(lodLevel) ?: throw IllegalArgumentException("LOD is missing from TRBD index")
            // The NUL separator keeps level and id apart, so level 1 with id 23 and level 12 with
            // id 3 get different keys.
            val cacheKey = "$lodLevel\u0000$regionId"
            (if (lodLevel > 0) geometryCache[cacheKey] else null) ?: run {
                // A duplicate has its own position and limit, leaving the shared mapped buffer
                // untouched.
                val mapped = mappedBuffer.duplicate().apply {
                    position(lod.offset.toInt())
                    limit((lod.offset + lod.length).toInt())
                }
                val block = ByteArray(lod.length).also(mapped::get)
                val payload = if (flags and FLAG_GZIP != 0) {
                    // A gzip block must start with the two gzip header bytes before it is
                    // inflated.
                    require(block.size >= 2 && block[0] == 0x1F.toByte() && block[1] == 0x8B.toByte()) { "Invalid TRBD gzip block" }
                    GZIPInputStream(block.inputStream()).use { it.readBytes() }
                } else {
                    block
                }
                // Only levels above 0 are cached, so level 0 is decoded again on every call.
                parseGeometry(payload, lod.vertexCount).also { built ->
                    if (lodLevel > 0) geometryCache[cacheKey] = built
                }
            }
        }
        val feature = Feature.fromGeometry(decoded.geometry)
        feature.addStringProperty("regionId", regionId)
        feature.addStringProperty("name", name)
        return feature
    }

    /**
     * Clears the cache under the same lock as feature, then closes the file.
     */
    override fun close() {
        synchronized(this) {
            geometryCache.clear()
        }
        file.close()
    }

    private fun ByteBuffer.u8(): Int = get().toInt() and 0xFF

    private fun ByteBuffer.uShort(): Int = short.toInt() and 0xFFFF

    private fun ByteBuffer.uInt(): Long = int.toLong() and 0xFFFFFFFFL

    /**
     * The value is read as signed; one with the top bit set is rejected rather than used as a
     * negative offset.
     */
    private fun ByteBuffer.u64(): Long {
        return long.takeIf { it >= 0 } ?: throw IllegalArgumentException("TRBD UInt64 exceeds Android file range")
    }

    private fun ByteBuffer.uTf8(byteLength: Int): ByteArray {
        require(byteLength >= 0 && remaining() >= byteLength) { "TRBD data is truncated" }
        return ByteArray(byteLength).also(::get)
    }

    /**
     * The layout is a polygon count, then per polygon a ring count, then per ring a point count
     * followed by varint coordinates. The summed point count must equal the index's vertex count,
     * and the payload must be used up exactly.
     */
    private fun parseGeometry(payload: ByteArray, maxVertexCount: Int): DecodedBoundaryGeometry {
        val reader = VarintReader(payload)
        val polygonCount = reader.uVarint().also { require(it in 1L..MAX_REGION_POLYGONS) { "Invalid TRBD geometry" } }.toInt()
        var vertexCount = 0L
        val polygons = List(polygonCount) {
            val ringCount = reader.uVarint().also { require(it in 1L..MAX_POLYGON_RINGS) { "Invalid TRBD ring count" } }.toInt()
            val rings = List(ringCount) {
                // At least four points are needed because a ring repeats its first point at the
                // end, so even a triangle takes four.
                val pointCount = reader.uVarint().also { require(it in 4L..MAX_RING_POINTS) { "Invalid TRBD point count" } }.toInt()
                vertexCount += pointCount
                require(vertexCount <= maxVertexCount) { "Invalid TRBD vertex count" }
                // Coordinates after the first point are stored as deltas.
                val firstLongitude = reader.i32Varint()
                val firstLatitude = reader.i32Varint()
                var previousLongitude = firstLongitude
                var previousLatitude = firstLatitude
                val points = ArrayList<Point>(pointCount).apply {
                    add(toPoint(firstLongitude, firstLatitude))
                    repeat(pointCount - 1) {
                        // addExact throws ArithmeticException if the running sum of deltas
                        // overflows Int.
                        previousLongitude = Math.addExact(previousLongitude, reader.i32Varint())
                        previousLatitude = Math.addExact(previousLatitude, reader.i32Varint())
                        add(toPoint(previousLongitude, previousLatitude))
                    }
                    // A ring counts as closed only when the deltas bring the last point back
                    // exactly onto the first.
                    require(previousLongitude == firstLongitude && previousLatitude == firstLatitude) { "TRBD ring is not closed" }
                }
                points
            }
            Polygon.fromLngLats(rings)
        }
        require(reader.position == reader.payload.size && vertexCount == maxVertexCount.toLong()) { "Invalid TRBD geometry length" }
        return DecodedBoundaryGeometry(
            geometry = polygons.singleOrNull() ?: MultiPolygon.fromPolygons(polygons),
            vertexCount = vertexCount.toInt(),
        )
    }

    /**
     * The range is checked in stored units before scaling, so with a scale of 1000000 the
     * longitude must stay within 180000000.
     */
    private fun toPoint(longitude: Int, latitude: Int): Point {
        require(
            abs(longitude.toLong()) <= 180 * scale &&
                abs(latitude.toLong()) <= 90 * scale,
        ) { "Invalid TRBD coordinate" }
        return Point.fromLngLat(longitude.toDouble() / scale, latitude.toDouble() / scale)
    }

    companion object {
        /** The level the footprint overview draws; readers with fewer levels clamp it into their range. */
        const val LOD_ADAPTIVE = 1
        const val HEADER_SIZE = 33L
        const val VERSION = 1
        const val FLAG_GZIP = 1
        const val MAX_REGIONS = 1_000_000L
        const val MAX_LODS = 8
        const val GEOMETRY_CACHE_CAPACITY = 64
        const val MAX_GEOMETRY_BLOCK_SIZE = 2_147_483_647L
        const val MAX_REGION_VERTEX_COUNT = 2_147_483_647L
        const val MAX_REGION_POLYGONS = 100_000L
        const val MAX_POLYGON_RINGS = 100_000L
        const val MAX_RING_POINTS = 2_000_000L
        val MAGIC = byteArrayOf(84, 82, 66, 68)

        /**
         * Signed read in the buffer's byte order, used for the index bounds.
         */
        fun ByteBuffer.i32(): Int = int
    }
}
