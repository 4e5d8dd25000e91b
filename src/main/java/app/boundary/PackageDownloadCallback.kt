/*
 * A download-completion callback that hands installation to the BoundaryPackageLoader.
 */
package app.boundary

import app.callbacks.Callback

/** A boundary package finished downloading to [targetPath]: it is unpacked to [inflatedPath] and its track handed to [callback]. */
internal class PackageDownloadCallback(
    private val owner: BoundaryPackageLoader,
    private val targetPath: String,
    private val inflatedPath: String,
    private val regionId: String,
    private val fileName: String,
    private val callback: Callback,
) : (Any?) -> Unit {
    /**
     * The downloader's argument is ignored; installation uses only the paths, region and callback
     * given at construction.
     */
    override fun invoke(p1: Any?) = owner.installPackage(targetPath, inflatedPath, regionId, callback)
}
