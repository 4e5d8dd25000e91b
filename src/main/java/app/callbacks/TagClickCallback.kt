package app.callbacks

/** A deferred step run later for its result: the function type under the name its callers import. */
typealias TagClickCallback = () -> Any?
