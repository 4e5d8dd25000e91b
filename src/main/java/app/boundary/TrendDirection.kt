package app.boundary

/** Whether the altitude is found rising or falling between turning points, or not yet known. */
enum class TrendDirection { UNDETERMINED, ASCENDING, DESCENDING }
