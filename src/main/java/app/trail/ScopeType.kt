package app.trail

/** Which visited regions the footprint page lists and draws. */
enum class ScopeType { CITY, COUNTRY }

/** The scope under the name the footprint view model switches it by. */
typealias FootprintMode = ScopeType
