package app

/** A one-argument callback whose result the caller ignores, such as a settings value handler. */
typealias Callback = (Any?) -> Any?
