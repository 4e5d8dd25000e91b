/*
 * Describes one of three satellite tile sources, chosen by type (0, 1 or 2), for a tile-loading
 * base class. It supplies a cache folder, a downloader name, a layer code, tile URLs, a per-type
 * number and a check on downloaded bytes. The folder and the name are fixed once in init, while
 * URLs are built anew on every call.
 */
package app.geo

import app.location2.DirHelper
import com.bumptech.glide.d_2
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class SatelliteTileSource(val type: Int) : d_2() {
    val cacheName: String
    val downloaderName: String

    init {
        // Any type other than 1 or 2 gets the same folder and downloader name as type 0.
        cacheName = when (type) {
            1 -> DirHelper.ensureSubDir(3, "GaodeTile")
            2 -> DirHelper.ensureSubDir(3, "GoogleTile")
            else -> DirHelper.ensureSubDir(3, "ArcGisTile")
        }

        downloaderName = when (type) {
            1 -> "GaodeDownloader"
            2 -> "GoogleDownloader"
            else -> "ArcGisDownloader"
        }
    }

    override fun D(level: Int): String {
        return when (type) {
            0 -> "sat"
            // Type 0 ignores level, and for the other types only level 2 selects the second code.
            1 -> if (level == 2) "7" else "6"
            else -> if (level == 2) "m" else "s"
        }
    }

    /**
     * @throws IllegalStateException If the tile response is the NoSatelliteData image
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    override fun S(data: ByteArray) {
        if (type == 1) {
            // Only type 1 responses are checked: the MD5 of the bytes, written as 32 lowercase hex
            // digits, is compared with a fixed digest, and a match throws; other types accept any
            // bytes.
            val digester = MessageDigest.getInstance("MD5")
            val md5Hash = digester.digest(data)
            val hexString = md5Hash.joinToString("") { "%02x".format(it) }
            if (hexString == "a85b8640d75d21ca31aa928225590f50") {
                throw IllegalStateException("NoSatelliteData")
            }
        }
    }

    override fun e(typeStr: String, x: Int, y: Int, level: Int): String {
        return when (type) {
            // Type 0 puts level, then y, then x in the path and ignores typeStr.
            0 -> {
                "https://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile/$level/$y/$x"
            }

            1 -> {
                // A host number from 1 to 3 is drawn for each tile, so repeated requests for the
                // same tile may go to different hosts.
                val num = (1..3).random()
                buildString {
                    append("https://webst0")
                    append(num)
                    append(".is.autonavi.com/appmaptile?style=")
                    append(typeStr)
                    append("&x=")
                    append(x)
                    append("&y=")
                    append(y)
                    append("&z=")
                    append(level)
                }
            }

            else -> {
                // Here the host number ranges from 0 to 3.
                val num = (0..3).random()
                buildString {
                    append("http://mt")
                    append(num)
                    append(".google.com/vt/lyrs=")
                    append(typeStr)
                    append("&x=")
                    append(x)
                    append("&y=")
                    append(y)
                    append("&z=")
                    append(level)
                }
            }
        }
    }

    override fun t(): String {
        return cacheName
    }

    override fun w(): String {
        return downloaderName
    }

    override fun x(): Int {
        return when (type) {
            0 -> 19
            1 -> 18
            else -> 20
        }
    }
}
