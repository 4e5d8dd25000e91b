package units

import java.util.Locale

/** A distance in metres as km text, like a trail's: no decimal from 100 km up, one below. */
fun Double.formatDistance(): String =
    String.format(Locale.US, if (this >= 100000) "%.0f km" else "%.1f km", this / 1000.0)
