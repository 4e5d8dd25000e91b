package app.map2

/** The kind of a message shown to the user. */
enum class LogLevel { Info, Success, Warning, Error }
