package app.trail

/** The page with the region sheet that FailureLogTask(22) sizes: the footprint explorer. */
typealias TrailSheetFragment = ExploreFragment
