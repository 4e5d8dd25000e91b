package app.trail

/** Which visited regions the footprint page lists and draws. */
enum class ScopeType { CITY, COUNTRY }
