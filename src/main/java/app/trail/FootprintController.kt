package app.trail

/** The footprint map page as StyleLoadTask names it. */
typealias FootprintController = ExploreFragment
