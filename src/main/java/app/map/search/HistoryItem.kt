/*
 * Wraps one previously entered query string as a history row in the search list.
 */
package app.map.search

internal data class HistoryItem(
    val query: String,
) : LocationListener2 {
    override fun toString(): String = "History(query=$query)"
}
