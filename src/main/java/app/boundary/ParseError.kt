/*
 * BoundaryError that wraps metadata decode failures reported by loadMetadata.
 */
package app.boundary

data class ParseError(val msg: String) : BoundaryError()
