/*
 * Records an update's version code, APK URL and download id.
 */
package app.update

data class PendingUpdate(val versionCode: Int, val apkUrl: String, val downloadId: Long)
