/*
 * Units ordered from the shortest to the longest, SECOND through Year.
 */
package app.model

/** The unit of a request's cache time (see NetworkTasks.fetchWithCache). */
enum class CacheDuration {
    SECOND, MINUTE, Hour, Day, Week, Month, Year
}
