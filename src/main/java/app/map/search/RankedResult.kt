package app.map.search

/** A result with the place it had in its list, so equal results keep that order when sorted. */
class RankedResult(@JvmField val originalIndex: Int)
