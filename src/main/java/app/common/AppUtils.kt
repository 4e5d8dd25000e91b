package app.common

import android.app.Activity
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import app.model.Trail
import app.trail.TrailDetailFragment
import cache.TrailHolder
import com.velvefen.hikely.R
import androidx.core.view.WindowCompat
import app.location2.SharedPrefs
import app.map.search.TrailListViewModel
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

object AppUtils {
    /** The saved search queries, newest first (empty when none are saved or they cannot be read). */
    fun loadSearchHistory(): List<String> {
        val encoded = SharedPrefs.prefs.getString("search_history_key", null) ?: return emptyList()
        return try {
            Json.decodeFromString(ListSerializer(String.serializer()), encoded)
        } catch (e: Exception) {
            emptyList()
        }
    }

    /** Dark status bar icons when [light] (a light page behind them), light icons otherwise. */
    fun updateStatusBar(activity: Activity?, light: Boolean) {
        val window = activity?.window ?: return
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = light
    }

    /** After a trail was changed or deleted on the server: the trail lists load again. */
    fun notifyTrailsChanged() {
        TrailListViewModel.instance.refreshTrails(true)
    }

    /**
     * Opens [trail]'s detail page over the main screen; [section], [subSection] and [from] say
     * where it was opened from.
     */
    fun openTrailDetail(activity: FragmentActivity, trail: Trail, section: String, subSection: String, from: String) {
        TrailHolder.trail = trail
        val page = TrailDetailFragment()
        page.arguments = bundleOf(
            "param-id" to trail.id, "param-title" to trail.title,
            "source-section" to section, "source-sub-sec" to subSection, "param-from" to from,
        )
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.main_container, page)
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    /** Whether the floating "back to recording" button may show; a page that covers it turns it off. */
    var floating = true
        private set

    fun setFloatingEnabled(enabled: Boolean) {
        floating = enabled
    }
}
