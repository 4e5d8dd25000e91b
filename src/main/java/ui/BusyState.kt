package ui

import android.content.Context
import com.velvefen.hikely.MainActivity
import dispatch.DispatchFunction

/** The app-wide busy indicator: the main screen's loading view. */
object BusyState {
    /** Shows or hides the loading view when [context] is the main screen; other screens have none. */
    fun setBusy(context: Context, busy: Boolean) {
        (context as? MainActivity)?.let { DispatchFunction(13, it).invoke(busy) }
    }
}
