/*
 * A fun interface, so a lambda can receive a remote call's result.
 */
package ipc.task

/** Hears the result of a remote call. */
fun interface ResultCallback {
    fun onResult(result: Any?)
}
