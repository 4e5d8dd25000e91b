package app.boundary

/** The altitude trend between turning points: SortOrder's undetermined, ascending and descending. */
typealias TrendDirection = SortOrder
