/*
 * BoundaryError for failures in installPackage before metadata loading starts.
 */
package app.boundary

data class UnzipError(val msg: String) : BoundaryError()
