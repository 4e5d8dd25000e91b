/*
 * A single-method interface, so a lambda can serve as the login result.
 */
package app.boundary

/** Told whether a login (or the permission it guards) was granted. */
fun interface PermissionCallback {
    fun onResult(granted: Boolean)
}
