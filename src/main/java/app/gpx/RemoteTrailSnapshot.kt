package app.gpx

import app.model.Trail

/** The trails of a user loaded so far, the page to ask for next and whether there are more. */
data class RemoteTrailSnapshot(val userId: String, val trails: List<Trail>, val nextPageNo: Int, val hasMore: Boolean)
