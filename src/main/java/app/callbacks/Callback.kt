package app.callbacks

/** A one-argument callback: an error text, a response or a length, as the caller reports it. */
typealias Callback = (Any?) -> Unit
