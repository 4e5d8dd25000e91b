/*
 * Resolves one region boundary package on a background runnable. It reuses an inflated file if one
 * exists, installs a downloaded file if one exists, and otherwise starts a download.
 */
package app.boundary

import app.callbacks.Callback
import app.location2.NetworkTasks
import java.io.File

internal class BoundaryLoadTask(
    private val owner: BoundaryPackageLoader,
    private val regionId: String,
    private val fileName: String,
    private val url: String,
    private val callback: Callback
) : Runnable {
    override fun run() {
        // Any empty argument fails at once with BoundaryError.Missing, before any file lookup.
        if (regionId.isEmpty() || fileName.isEmpty() || url.isEmpty()) {
            callback(Result.failure<String>(BoundaryError.Missing))
            return
        }
        val targetPath = File(owner.trackName, fileName).absolutePath
        val inflatedPath = File(owner.password, fileName).absolutePath
        // The inflated copy under owner.password is checked before the downloaded copy under
        // owner.trackName. An existing inflated file skips both installation and download.
        if (File(inflatedPath).exists()) {
            owner.loadMetadata(inflatedPath, callback)
            return
        }
        if (File(targetPath).exists()) {
            owner.installPackage(targetPath, inflatedPath, regionId, callback)
            return
        }
        val callbacks =
            PackageDownloadCallback(owner, targetPath, inflatedPath, regionId, fileName, callback)
        NetworkTasks.downloadFile(url, targetPath, emptyMap(), callbacks) { CallbackAdapter(callback, 0).invoke(it.toString()) }
    }
}
