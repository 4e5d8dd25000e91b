package app.fragment

import app.boundary.OfflineTrailManager
import app.gpx.TrailsFragment

/** What refreshes the trails page's offline tab: its tile-region sync. */
internal val TrailsFragment.pageRefresher: OfflineTrailManager get() = pageTracker

internal fun OfflineTrailManager.refresh() = syncTileRegions()
