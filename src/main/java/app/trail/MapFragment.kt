package app.trail

/** The footprint map page as MultiActionHandler names it. */
typealias MapFragment = ExploreFragment
