package app.trail

import java.io.File

/** File writing of the trail exports. */
object FileUtils {
    /** Writes [bytes] to [file], replacing what it held. */
    @JvmStatic
    fun writeBytes(file: File, bytes: ByteArray) = file.writeBytes(bytes)
}
