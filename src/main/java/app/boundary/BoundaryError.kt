/*
 * Errors from loading a boundary package; Missing carries no details.
 */
package app.boundary

/** A failure of a boundary package's download, unzip or parse; `Missing` when no package is there. */
sealed class BoundaryError : Exception() {
    object Missing : BoundaryError()
}
