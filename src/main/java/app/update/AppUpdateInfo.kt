package app.update

/**
 * versionCode is handed to the download and to the install step.
 */
data class AppUpdateInfo(val versionCode: Int, val message: String)
