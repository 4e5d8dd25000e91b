package app.boundary

/** What toggling a trail's map overlay did. */
enum class SelectionResult { ADDED, REMOVED, MAX_REACHED }
