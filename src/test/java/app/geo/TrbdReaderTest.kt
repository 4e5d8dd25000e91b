/*
 * Builds tiny TRBD boundary packages byte by byte in a temporary folder and reads them back
 * through TrbdReader. Each package has a 33-byte little-endian header, an index with one region
 * entry, and one geometry block that is stored plain or gzipped. A valid package must give the
 * region's bounds and a closed polygon feature. A ring that does not close, a feature index of 1
 * and a corrupted magic must each throw IllegalArgumentException.
 */
package app.geo

import com.mapbox.geojson.Polygon
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.GZIPOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrbdReaderTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Writes v as an unsigned base-128 varint, seven bits per byte, lowest group first, with the
     * high bit marking that more bytes follow; 300 becomes 0xAC 0x02.
     */
    private fun ByteArrayOutputStream.varint(v: Long) {
        var n = v
        while (n >= 0x80) { write(((n and 0x7F) or 0x80).toInt()); n = n ushr 7 }
        write(n.toInt())
    }

    /**
     * Zigzag maps signed to unsigned before the varint so small negatives stay short: 0 gives 0,
     * -1 gives 1, 1 gives 2, -10 gives 19.
     */
    private fun ByteArrayOutputStream.zigzag(v: Int) = varint(((v shl 1) xor (v shr 31)).toLong() and 0xFFFFFFFFL)

    /** One square ring, in scaled integer degrees, stored as first point then deltas. */
    private fun square(closed: Boolean): ByteArray = ByteArrayOutputStream().apply {
        varint(1); varint(1); varint(5)
        zigzag(1160); zigzag(390)
        // From (1160, 390) the deltas walk to (1170, 390), (1170, 400), (1160, 400) and back to
        // (1160, 390); with closed false the last step ends at (1160, 391), leaving the ring open.
        for ((dx, dy) in listOf(10 to 0, 0 to 10, -10 to 0, if (closed) 0 to -10 else 0 to -9)) { zigzag(dx); zigzag(dy) }
    }.toByteArray()

    private fun trbd(block: ByteArray, gzip: Boolean): File {
        val stored = if (gzip) ByteArrayOutputStream().also { GZIPOutputStream(it).use { z -> z.write(block) } }.toByteArray() else block
        val id = "110000".toByteArray()
        // The index entry has a two-byte id length, the id, four bound ints (16 bytes), then an
        // eight-byte offset and two ints (another 16).
        val indexLength = 2 + id.size + 16 + 16
        val buf = ByteBuffer.allocate(33 + indexLength + stored.size).order(ByteOrder.LITTLE_ENDIAN)
        // The header has the magic, two shorts (the second is 1 when gzipped), an int, a byte, an
        // int, then the index offset and the index length; these add up to 33 bytes, which is why
        // the index starts at 33.
        buf.put("TRBD".toByteArray()).putShort(1).putShort(if (gzip) 1 else 0).putInt(1).put(1).putInt(10)
            .putLong(33).putLong(indexLength.toLong())
        buf.putShort(id.size.toShort()).put(id).putInt(1160).putInt(390).putInt(1170).putInt(400)
        // The block follows the index directly, and its length field is the stored size, which is
        // the compressed size when gzipped.
        buf.putLong(33L + indexLength).putInt(stored.size).putInt(5)
        buf.put(stored)
        return tmp.newFile().apply { writeBytes(buf.array()) }
    }

    @Test
    fun boundaryPackageGivesTheRegionsPolygonPlainOrGzipped() {
        for (gzip in listOf(false, true)) {
            TrbdReader(trbd(square(true), gzip)).use { reader ->
                assertEquals(116.0, reader.region("110000")!!.bounds.minLongitude, 0.0)
                val feature = reader.feature(0, "110000", "Beijing")
                assertEquals("Beijing", feature.getStringProperty("name"))
                val ring = (feature.geometry() as Polygon).coordinates()[0]
                assertEquals(listOf(116.0, 117.0, 117.0, 116.0, 116.0), ring.map { it.longitude() })
                assertEquals(listOf(39.0, 39.0, 40.0, 40.0, 39.0), ring.map { it.latitude() })
            }
        }
    }

    @Test
    fun brokenPackagesAreRefused() {
        TrbdReader(trbd(square(false), false)).use { reader ->
            assertThrows(IllegalArgumentException::class.java) { reader.feature(0, "110000", "Beijing") }
            assertThrows(IllegalArgumentException::class.java) { reader.feature(1, "110000", "Beijing") }
        }
        val file = trbd(square(true), false).apply { writeBytes(readBytes().also { it[0] = 'X'.code.toByte() }) }
        assertThrows(IllegalArgumentException::class.java) { TrbdReader(file) }
    }
}
