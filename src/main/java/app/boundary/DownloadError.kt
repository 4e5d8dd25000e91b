/*
 * BoundaryError carrying a download failure message, created by CallbackAdapter kind 0.
 */
package app.boundary

data class DownloadError(val msg: String) : BoundaryError()
