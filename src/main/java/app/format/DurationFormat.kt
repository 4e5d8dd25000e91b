package app.format

import format.DistanceFormatter

/** Seconds as hours and minutes, the form the trail lists show, e.g. 3900 gives "1h5min". */
fun Int.formatDuration(): String = DistanceFormatter.formatDuration(this)
