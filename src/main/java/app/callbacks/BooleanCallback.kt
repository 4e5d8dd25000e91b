package app.callbacks

/** A two-argument callback: a body with its from-cache flag, or a body with its decrypted text. */
typealias BooleanCallback = (Any?, Any?) -> Any?
