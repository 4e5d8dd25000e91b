package app.model

/** The unit of a request's cache time (see NetworkTasks.fetchWithCache). */
enum class CacheDuration {
    Second, Minute, Hour, Day, Week, Month, Year
}
