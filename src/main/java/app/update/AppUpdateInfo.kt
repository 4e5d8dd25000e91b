/*
 * Holds an update's version code together with an accompanying message string.
 */
package app.update

data class AppUpdateInfo(@JvmField val versionCode: Int, @JvmField val message: String)
