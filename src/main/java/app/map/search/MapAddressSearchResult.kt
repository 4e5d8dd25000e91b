package app.map.search

/** A place found by the address search: its name, its address and where it lies. */
data class MapAddressSearchResult(
    val name: String,
    val address: String,
    val latitude: Double,
    val longitude: Double,
)
