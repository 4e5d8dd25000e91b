package app.trail

/** One sort chip of the search results: its label and the backend's sort key (empty: default order). */
data class SortOption(val labelRes: Int, val key: String)
