/*
 * Wraps one address search result as a row in the search list.
 */
package app.map.search

internal data class ResultItem(
    val value: MapAddressSearchResult,
) : LocationListener2 {
    override fun toString(): String = "Result(value=$value)"
}
