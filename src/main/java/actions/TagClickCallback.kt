package actions

/** A deferred step run later for its result. */
typealias TagClickCallback = app.callbacks.TagClickCallback
