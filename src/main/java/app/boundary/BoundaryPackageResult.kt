/*
 * Pairs a package file with a flag marking it stale.
 */
package app.boundary

import java.io.File

data class BoundaryPackageResult(val file: File, val stale: Boolean)
