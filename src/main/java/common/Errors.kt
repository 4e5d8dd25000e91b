package common

/** Errors of the list checks in adapter.CompositeCallback. */
object Errors {
    /** The error for a list that still holds elements: names the first one left. */
    @JvmStatic
    fun fromNext(remaining: Iterator<*>): Throwable = IllegalArgumentException("Unexpected element: ${remaining.next()}")
}
