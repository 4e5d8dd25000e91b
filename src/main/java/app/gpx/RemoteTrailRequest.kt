package app.gpx

/** One page request of a user's trails; the id tells two requests for the same page apart. */
data class RemoteTrailRequest(val id: Int, val pageNo: Int, val userId: String, val append: Boolean)
