package app.trail

/** Told the message of a request that failed. */
typealias FailureCallback = (String) -> Unit
