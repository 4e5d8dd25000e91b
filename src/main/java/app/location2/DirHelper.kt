package app.location2

import android.os.Environment
import com.bumptech.glide.e_2
import java.io.File
import java.io.IOException

/**
 * 存储目录助手
 * - 按目录类型编号返回/创建目录
 */
object DirHelper {
    val EXTERNAL_STORAGE_DIR: String = Environment.getExternalStorageDirectory().absolutePath
    /**
     * Falls back to internal filesDir when external storage is unavailable, so this is never null.
     */
    val APP_DATA_DIR: String = (e_2.m().getExternalFilesDir(null)?.absolutePath
        ?: e_2.m().filesDir.absolutePath)

    /** 获取目录，必要时创建；未知类型返回空字符串 */
    fun getCategoryDir(curDirKind: Int): String {
        val appDir = APP_DATA_DIR
        var result = ""
        when (curDirKind) {
            0 -> result = appDir
            5 -> result = (appDir + "/Data/")
            10 -> result = (appDir + "/Image/")
            11 -> result = (appDir + "/Cover/")
            22 -> result = (appDir + "/LocalCover/")
            23 -> result = (appDir + "/CustomCover/")
            // Kinds 18, 19 and 20 live under the cache dir, not appDir, so the system may clear
            // them.
            20 -> result = ((e_2.m().externalCacheDir?.absolutePath
                ?: e_2.m().cacheDir.absolutePath) + "/.Video/Cover/")
            19 -> result = ((e_2.m().externalCacheDir?.absolutePath
                ?: e_2.m().cacheDir.absolutePath) + "/.Video/Data/")
            18 -> result = e_2.m().externalCacheDir?.absolutePath
                ?: e_2.m().cacheDir.absolutePath
            4 -> result = (appDir + "/Track/")
            6 -> result = (appDir + "/Trail/")
            21 -> result = (appDir + "/Project/")
            24 -> result = (appDir + "/SearchHistory/")
            // 外部存储根目录直接返回，不创建
            25 -> return EXTERNAL_STORAGE_DIR
            2 -> result = (appDir + "/Download/")
            16 -> result = (appDir + "/Video/")
            7 -> result = (appDir + "/Binary/")
            3 -> result = (appDir + "/Cache/")
            26 -> result = (appDir + "/LastListSong/")
            8 -> result = (appDir + "/Crash/")
        }

        // Unknown kinds leave result empty, so nothing is created for them and the empty string is
        // returned as is.
        if (result.isNotEmpty()) {
            val dir = File(result)
            if (!dir.exists()) {
                // The mkdirs result is ignored, so the returned path may not exist if creation
                // failed.
                dir.mkdirs()
            }
        }
        return result
    }

    /** 清除缓存 */
    fun clearCache(dirKind: Int) {
        // An unknown kind yields "" and File("") does not exist, so this ends in the warning
        // branch.
        val dir = File(getCategoryDir(dirKind))

        if (dir.exists() && dir.isDirectory) {
            try {
                // deleteRecursively also removes the directory itself; the next getCategoryDir
                // call recreates it.
                if (dir.deleteRecursively()) {
                    AppLogger.i("DirHelper", "Cache directory cleared: ${dir.absolutePath}")
                } else {
                    AppLogger.e("DirHelper", "Failed to clear cache directory: ${dir.absolutePath} - unknown reason (deleteRecursively returned false)")
                }
            } catch (e: SecurityException) {
                AppLogger.e("DirHelper", "Failed to clear cache directory (SecurityException): ${dir.absolutePath} - ${e.localizedMessage}")
            } catch (e: IOException) {
                AppLogger.e("DirHelper", "Failed to clear cache directory (IOException): ${dir.absolutePath} - ${e.localizedMessage}")
            } catch (e: Exception) {
                AppLogger.e("DirHelper", "Failed to clear cache directory (General Exception): ${dir.absolutePath} - ${e.localizedMessage}")
            }
        } else {
            AppLogger.w("DirHelper", "Cache directory does not exist or is not a directory: ${dir.absolutePath}")
        }
    }

    /** 文件是否存在 */
    fun fileExists(filePath: String): Boolean {
        return File(filePath).exists()
    }

    /** 确保子目录存在并返回路径 */
    fun ensureSubDir(dirKind: Int, subDirName: String): String {
        val categoryDirPath = getCategoryDir(dirKind)
        // With an unknown kind the parent is "", so the result resolves against the process
        // working directory.
        val dir = File(File(categoryDirPath), subDirName)

        if (!dir.exists()) {
            val dirPath = dir.absolutePath
            val dirDir = File(dirPath)
            if (!dirDir.exists()) {
                try {
                    // Failure is only printed; the path is returned either way, so callers must
                    // not assume it exists.
                    if (!dirDir.mkdirs()) {
                        System.err.println("DirHelper: Failed to create directory: $dirPath")
                    }
                } catch (e: SecurityException) {
                    System.err.println("DirHelper: SecurityException when creating dir: $dirPath - ${e.localizedMessage}")
                } catch (e: IOException) {
                    System.err.println("DirHelper: IOException when creating dir: $dirPath - ${e.localizedMessage}")
                } catch (e: Exception) {
                    System.err.println("DirHelper: Unknown error creating dir: $dirPath - ${e.localizedMessage}")
                }
            }
        }

        return dir.absolutePath
    }
}
