package app.map.search

/** Told a text result, e.g. a failure message (ActionRunnable 28). */
typealias ContentCallback = (String) -> Unit
