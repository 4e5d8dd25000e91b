/*
 * Formats seconds as an hour-and-minute duration or as an H:MM:SS clock, and holds one shared
 * time-of-day formatter that is created on first use.
 */
package format

import app.res.StringResources
import com.velvefen.hikely.R
import java.text.SimpleDateFormat
import java.util.Locale

/** Durations and times of day as the track pages show them. */
object DistanceFormatter {
    /** A point's time of day, e.g. "14:05:09". */
    @JvmStatic
    val dateFormat = lazy { SimpleDateFormat("HH:mm:ss", Locale.getDefault()) }

    /** Hours and minutes, or minutes alone under an hour, e.g. 3900 s gives "1h5min". */
    @JvmStatic
    fun formatDuration(seconds: Int): String {
        // Integer division drops partial units: 59 s gives 0 hours and 0 minutes, so the result is
        // a zero followed by the minute unit.
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        if (hours > 0) {
            return String.format("%d%s%d%s", hours, StringResources.get(R.string.unit_hour), minutes, StringResources.get(R.string.unit_minute))
        }
        return String.format("%d%s", minutes, StringResources.get(R.string.unit_minute))
    }

    /** A track's duration in the stats rows' form, as [formatDuration]. */
    @JvmStatic
    fun format(seconds: Int): String = formatDuration(seconds)

    /** A running clock, e.g. 3725 s gives "1:02:05". */
    @JvmStatic
    fun formatTime(seconds: Int): String =
        String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60)
}
