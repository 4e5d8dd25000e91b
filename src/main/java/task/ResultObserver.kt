/*
 * One method; each implementer decides what cancelling stops.
 */
package task

/** A pending piece of work whose result is no longer wanted once cancelled. */
interface ResultObserver {
    fun cancel()
}
