/*
 * Implementers receive two argument-less notifications around a task; neither carries a value.
 */
package base

/** Callbacks of a running task: b() when it ends, c() when it starts. */
interface BaseCallbacks<T> {
    fun b()

    fun c()
}
