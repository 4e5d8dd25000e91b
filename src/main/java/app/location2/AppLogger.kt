/*
 * Routes log messages to logcat or to a named FileLogger, but only while `enabled` is true and
 * `initLogFile` has set `logFile`. `initLogFile` builds the file name from a timestamp kept in
 * SharedPrefs, so every launch reuses the same name. The object is also an OkHttp Callback that
 * posts each response body or failure text to the main-thread handler as a footprint entry.
 */
package app.location2

import android.util.Log
import com.velvefen.hikely.MyApplication
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

// 单例对象，负责管理日志文件和相关操作
object AppLogger : Callback {
    private const val TAG_FOOTPRINT = "Footprint"

    /**
     * Off by default; while false, every logging method returns without output even when `logFile`
     * is set.
     */
    var enabled = false

    // 日志文件成员
    var logFile: FileLogger? = null

    // 初始化日志文件，首次调用时创建文件
    fun initLogFile() {
        // Repeat calls keep the existing logger and never rebuild the name.
        if (logFile != null) return
        // 使用毫秒级时间戳作为日志文件名的一部分
        var currentTime = SharedPrefs.getLong("BuildLoggerTime", 0)
        // 如果等于 0，则生成新的时间戳并保存到 SharedPrefs
        if (currentTime == 0L) {
            currentTime = System.currentTimeMillis()
            // The first timestamp is stored, so later launches read it back; a stored value of 123
            // always gives a name ending in "123.txt".
            SharedPrefs.putLong("BuildLoggerTime", currentTime)
        }
        val fileName = "hikely_log$currentTime.txt"
        // 创建日志文件
        logFile = synchronized(FileLogger) { openLogFile(fileName) }
    }

    // 记录调试日志，检查开关、日志文件和标签是否有效
    fun debug(tag: String, msg: String) {
        // 只有在开关开启、日志文件存在且标签写入有效时才写入
        if (!enabled) return
        val logFile = logFile ?: return
        if (msg.isBlank()) return
        if (tag.isBlank()) return
        // When useAndroidLog is set, messages go to logcat instead of the file.
        if (logFile.useAndroidLog) {
            Log.d(tag, msg)
        } else {
            logFile.writeLog(Log.DEBUG, tag, msg)
        }
    }

    fun d(tag: String, msg: String) = debug(tag, msg)

    fun i(tag: String, msg: String) = write(Log.INFO, tag, msg)

    fun w(tag: String, msg: String) = write(Log.WARN, tag, msg)

    fun e(tag: String, msg: String) = write(Log.ERROR, tag, msg)

    // Written like debug, at the given level
    private fun write(level: Int, tag: String, msg: String) {
        if (!enabled) return
        val logFile = logFile ?: return
        if (msg.isBlank() || tag.isBlank()) return
        if (logFile.useAndroidLog) {
            Log.println(level, tag, msg)
        } else {
            logFile.writeLog(level, tag, msg)
        }
    }

    // 记录足迹日志，检查开关、日志文件和标签是否有效
    fun footprint(msg: String) {
        // 只有在开关开启、日志文件存在且标签写入有效时才写入
        if (!enabled) return
        val logFile = logFile ?: return
        if (msg.isBlank()) return
        if (TAG_FOOTPRINT.isBlank()) return
        if (logFile.useAndroidLog) {
            Log.w(TAG_FOOTPRINT, msg)
        } else {
            logFile.writeLog(Log.WARN, TAG_FOOTPRINT, msg)
        }
    }

    // 打开日志文件，如果文件名无效则抛出异常
    @Synchronized
    fun openLogFile(fileName: String): FileLogger {
        if (fileName.isBlank()) throw IllegalArgumentException("无效的参数：文件名或日志级别")
        // `computeIfAbsent` returns the logger already mapped to this name, so repeated opens of
        // one name share a single instance.
        return FileLogger.loggers.computeIfAbsent(fileName) { FileLogger(fileName) }
    }

    // 请求失败时切到主线程处理
    override fun onFailure(call: Call, e: IOException) {
        MyApplication.handler.post { footprint(e.toString()) }
    }

    // 请求成功时读取响应内容并切到主线程处理
    override fun onResponse(call: Call, response: Response) {
        // The body is read on OkHttp's callback thread before posting; `body!!` throws
        // NullPointerException when the response has no body.
        val string = response.body!!.string()
        MyApplication.handler.post { footprint(string) }
    }

    /** Messages of parts that log without a tag of their own. */
    fun info(msg: String) = i("App", msg)

    /**
     * The fixed "App" tag is not blank, so these calls pass the tag check in `write`.
     */
    fun warn(msg: String) = w("App", msg)

    fun error(msg: String) = e("App", msg)
}
