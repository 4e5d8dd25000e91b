/*
 * Appends formatted log lines to a named text file in a Log folder under the shared Downloads
 * directory. writeLog builds each line and then writes it while holding lock. On Android Q and
 * later it writes through MediaStore: getLogFileUri finds the Downloads entry by display name or
 * creates it, and the opened PrintWriter is kept in writer for later calls. On older versions it
 * opens, appends to and closes a plain file on every call. A failed write drops the cached writer
 * so the next call reopens it.
 */
package app.location2

import android.content.ContentUris
import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Process
import android.provider.MediaStore
import android.util.Log
import com.bumptech.glide.e_2
import java.io.File
import java.io.FileNotFoundException
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class FileLogger(val fileName: String) {
    /**
     * Held around the whole write, so lines from concurrent callers do not interleave and only one
     * thread opens the stream.
     */
    val lock = Any()
    /**
     * Cached stream used only on the Q and later path; null means the next writeLog must reopen
     * it.
     */
    var writer: PrintWriter? = null
    /**
     * When true, logError goes to logcat through Log.e and nothing is written to the file.
     */
    var useAndroidLog = false

    fun logError(tag: String, msg: String): Int {
        // Blank input is rejected with -1 before any output; otherwise the result is Log.e's
        // return value or writeLog's 0 or -1.
        if (msg.isBlank() || tag.isBlank()) return -1
        return if (useAndroidLog) Log.e(tag, msg) else writeLog(Log.ERROR, tag, msg)
    }

    @Throws(IOException::class)
    fun getLogFileUri(): Uri {
        // Looks for the first Downloads row whose display name equals fileName; only its _ID is
        // needed to build the content URI.
        val projection = arrayOf(MediaStore.Downloads._ID)
        val selection = "${MediaStore.Downloads.DISPLAY_NAME} = ?"
        val selectionArgs = arrayOf(fileName)

        var fileUri: Uri? = null
        e_2.m().applicationContext.contentResolver.query(
            MediaStore.Downloads.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            null
        )?.use { cursor ->
            if (cursor.moveToNext()) {
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID)
                val id = cursor.getLong(idColumn)
                fileUri = ContentUris.withAppendedId(
                    MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                    id
                )
            }
        }

        // An existing entry is reused, so repeated calls and restarts keep appending to the same
        // file instead of creating another.
        fileUri?.let { return it }

        // No match: a new Downloads entry is created under the Log subfolder with a text MIME
        // type.
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "text/*")
            put(
                MediaStore.MediaColumns.RELATIVE_PATH,
                "${Environment.DIRECTORY_DOWNLOADS}/DJDuoDuo/Log"
            )
        }

        // A null insert result becomes IllegalStateException, which writeLog catches and reports
        // as -1.
        val uri = e_2.m()
            .contentResolver.insert(
                MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                contentValues
            )
            ?: throw IllegalStateException("Failed to get or create log file URI for $fileName")

        return uri
    }

    fun writeLog(level: Int, tag: String, msg: String): Int {
        if (level < Log.VERBOSE)
            return 0
        // Indexed by the android.util.Log level constants (VERBOSE 2 through ASSERT 7), so
        // Log.ERROR, which is 6, maps to E.
        val levelMaps = arrayOf("", "", "V", "D", "I", "W", "E", "A")
        val format = SimpleDateFormat("[MM-dd hh:mm:ss.SSS]", Locale.getDefault())
        val time = format.format(Date())
        val pid = Process.myPid()
        // For level ERROR, tag Net and message fail, this gives the bracketed time, a tab, then
        // E/Net(pid):fail and a newline.
        val text = time + "\t" + levelMaps[level] + "/" + tag + "(" + pid + "):" + msg + "\n"
        var ret = 0
        synchronized(lock) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    if (writer == null) {
                        // Mode wa opens the entry for writing in append mode, so earlier lines are
                        // kept.
                        val stream =
                            e_2.m().applicationContext
                                .contentResolver
                                .openOutputStream(getLogFileUri(), "wa")
                        writer = stream?.let { PrintWriter(it) }
                    }
                    if (writer == null) {
                        Log.e("Logger", "无法打开日志文件输出流: $fileName")
                        // Returning here also releases the lock.
                        return -1
                    }
                    writer!!.print(text)
                    writer!!.flush()
                    // PrintWriter does not throw IOException, so checkError is the only sign that
                    // print or flush failed; dropping the writer makes the next call reopen the
                    // stream.
                    if (writer!!.checkError()) {
                        ret = -1
                        writer?.close()
                        writer = null
                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    ret = -1
                    writer?.close() // 确保关闭，以便下次尝试打开
                    writer = null
                } catch (e: IOException) {
                    e.printStackTrace()
                    ret = -1
                    writer?.close() // 确保关闭，以便下次尝试打开
                    writer = null
                } catch (e: IllegalStateException) {
                    // Reached when getLogFileUri can neither find nor create the entry.
                    e.printStackTrace()
                    ret = -1
                    writer?.close()
                    writer = null
                }
            } else {
                // This local FileWriter shadows the writer field; it lives for one write only and
                // is closed in finally.
                var writer: FileWriter? = null
                val path =
                    "${DirHelper.getCategoryDir(25)}/${Environment.DIRECTORY_DOWNLOADS}/DJDuoDuo/Log/${fileName}"
                try {
                    val fl = File(path)
                    // Creates the folder tree first; FileWriter with append set to true then adds
                    // to the end of an existing file.
                    fl.parentFile?.mkdirs()
                    if (!fl.exists()) fl.createNewFile()
                    writer = FileWriter(fl, true)
                    writer.write(text)
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    ret = -1
                } catch (e: IOException) {
                    e.printStackTrace()
                    ret = -1
                } finally {
                    writer?.close()
                }
            }
        }
        return ret
    }

    companion object {
        val sink = AppLogger
        val loggers: ConcurrentHashMap<String, FileLogger> =
            ConcurrentHashMap<String, FileLogger>()
    }
}
