package app.location2

/** Logging on hot paths: the message is built only when logging is on. */
object HotpathDiagnostics {
    inline fun i(tag: String, message: () -> String) {
        if (AppLogger.enabled) AppLogger.i(tag, message())
    }
}
