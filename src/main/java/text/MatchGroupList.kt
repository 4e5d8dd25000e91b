package text

/** A match's groups by index (DispatchFunction case 2 reads one). */
typealias MatchGroupList = MatchGroupCollection
