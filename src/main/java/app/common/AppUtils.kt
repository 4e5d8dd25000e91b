/*
 * General app helpers: reading search history from SharedPrefs, the status bar icon tone, forcing
 * the trail lists to reload, opening a trail, and a switch for the floating button.
 */
package app.common

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.model.Trail
import app.cronet.ipc.ListUtils
import androidx.core.view.WindowCompat
import app.location2.SharedPrefs
import app.map.search.TrailListViewModel
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

object AppUtils {
    /** The saved search queries, newest first (empty when none are saved or they cannot be read). */
    fun loadSearchHistory(): List<String> {
        // With no saved value, the result is empty at once.
        val encoded = SharedPrefs.prefs.getString("search_history_key", null) ?: return emptyList()
        return try {
            // The saved value is a JSON array of strings, e.g. ["lake","ridge"], and is returned
            // in the stored order.
            Json.decodeFromString(ListSerializer(String.serializer()), encoded)
        } catch (e: Exception) {
            // Unreadable or non-array text gives an empty list instead of an exception.
            emptyList()
        }
    }

    /** Dark status bar icons when [light] (a light page behind them), light icons otherwise. */
    fun updateStatusBar(activity: Activity?, light: Boolean) {
        // Does nothing when the activity is null or has no window.
        val window = activity?.window ?: return
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = light
    }

    /** After a trail was changed or deleted on the server: the trail lists load again. */
    fun notifyTrailsChanged() {
        // Passes true to refreshTrails, the same call that TrailSyncEvents.notifyChanged makes.
        TrailListViewModel.instance.refreshTrails(true)
    }

    /** Opens [trail]'s detail page, as [ListUtils.openTrail]. */
    fun openTrailDetail(activity: FragmentActivity, trail: Trail, section: String, subSection: String, from: String) =
        ListUtils.openTrail(activity, trail, section, subSection, from)

    /** Whether the floating "back to recording" button may show; a page that covers it turns it off. */
    var floating = true
        /**
         * Only setFloatingEnabled can change it.
         */
        private set

    fun setFloatingEnabled(enabled: Boolean) {
        floating = enabled
    }
}
