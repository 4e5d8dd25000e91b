package app.cronet.ipc

import android.content.Context
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.debug.DebugSettings
import app.kvstore.KvStoreHelper
import app.model.Trail
import app.model.TrailList
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.sources.getSource
import com.velvefen.hikely.R

object ListUtils {
    /** The text stored in the key-value store under [key] / [subKey], or null. */
    @JvmStatic
    fun cacheKey(key: String, subKey: String): String? {
        val helper = KvStoreHelper.getInstance()
        return helper.readableDatabase.query(
            helper.tableName, arrayOf(helper.strValueColumn),
            "${helper.keyColumn}=? AND ${helper.subKeyColumn}=?", arrayOf(key, subKey),
            null, null, null, "1"
        ).use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
    }

    /** A dragged sheet offset in whole pixels. */
    @JvmStatic
    fun toSheetOffset(offset: Float): Int = Math.round(offset)

    /** Hands the results that later pages send under [key] to [listener] as (key, bundle) while [fragment]'s view lives. */
    @JvmStatic
    fun setResultListener(fragment: Fragment, key: String, listener: (Any?, Any?) -> Any?) {
        fragment.parentFragmentManager.setFragmentResultListener(key, fragment.viewLifecycleOwner) { resultKey, bundle -> listener(resultKey, bundle) }
    }

    /** [value] rounded to the nearest whole number, e.g. an elevation in metres for a label. */
    @JvmStatic
    fun round(value: Double): Int = Math.round(value).toInt()

    /** The members of the ordered set [name] (the sub-keys under "Set_<name>"), oldest first. */
    @JvmStatic
    fun readSet(name: String): List<String> {
        val helper = KvStoreHelper.getInstance()
        return helper.readableDatabase.query(
            helper.tableName, arrayOf(helper.subKeyColumn), "${helper.keyColumn}=?", arrayOf("Set_$name"),
            null, null, "rowid"
        ).use { cursor -> List(cursor.count) { cursor.moveToPosition(it); cursor.getString(0) } }
    }

    /**
     * Opens [trail]'s detail page (a trail kept only on the device is read from the store);
     * [section], [subSection] and [from] say where it was opened from.
     */
    @JvmStatic
    @JvmOverloads
    fun openTrail(context: Context, trail: Trail, section: String = "Unknown", subSection: String = "Unknown", from: String = "Unknown") {
        DebugSettings.selectedTrail = trail
        openPage(context, "app.trail.TrailDetailFragment", bundleOf(
            "param-id" to trail.key, "param-type" to if (trail.hasNoId()) 1 else 0, "param-title" to trail.title,
            "source-section" to section, "source-sub-sec" to subSection, "param-from" to from,
        ))
    }

    /**
     * Opens [trail]'s track page (its map to pull open, elevation chart and photo points), the
     * detail page's full map; a trail kept only on the device is read from the store.
     */
    @JvmStatic
    fun openTrack(context: Context, trail: Trail) {
        DebugSettings.sampleTrail = trail
        openPage(context, "app.trail.TrackDetailFragment", bundleOf("param-id" to trail.key, "param-type" to if (trail.hasNoId()) 1 else 0))
    }

    /** Opens one of the user's own trails from the list page [subSection]; [from] is the trail's id. */
    @JvmStatic
    fun openUserTrail(context: Context, trail: Trail, subSection: String, from: String) =
        openTrail(context, trail, "Mine", subSection, from)

    /** Opens the page with the trails of [list]; [section] and [subSection] say where it was opened from. */
    @JvmStatic
    fun openTrailList(context: Context, list: TrailList, section: String, subSection: String) {
        DebugSettings.selectedList = list
        openPage(context, "app.trail.TrailListFragment", bundleOf(
            "source-section" to section, "source-sub-sec" to subSection, "source-param" to list.id,
        ))
    }

    /** Opens the trail form on [trail], a planned route to save or publish; [from] names the page it came from. */
    @JvmStatic
    fun openRouteEditor(context: Context, trail: Trail, from: String) = openTrailEditor(context, trail, from)

    /** Opens the trail form on [trail] (its title, description, ratings, tags); [from] names the page it came from. */
    @JvmStatic
    fun openTrailEditor(context: Context, trail: Trail, from: String) {
        DebugSettings.tempTrail = trail
        openPage(context, "app.trail.TrailEditFragment", bundleOf("param-from" to from))
    }

    /** Leaves the current page: the top of the back stack goes ([immediate]: at once), or the screen closes when there is none. */
    @JvmStatic
    fun closeScreen(context: Context?, immediate: Boolean) {
        val activity = context as? FragmentActivity ?: return
        val manager = activity.supportFragmentManager
        if (manager.backStackEntryCount == 0) activity.finish()
        else if (immediate) manager.popBackStackImmediate() else manager.popBackStack()
    }

    /** Leaves the page hosted by [host] (its activity), as [closeScreen]. */
    @JvmStatic
    fun popBackStack(host: Any?, immediate: Boolean) = closeScreen(host as? Context, immediate)

    /** The toolbar back button of a titled page: leaves the page, as [closeScreen]. */
    @JvmStatic
    fun refresh(context: Context?, immediate: Boolean) = closeScreen(context, immediate)

    /** [value] as a whole number, e.g. an elevation gain in metres. */
    @JvmStatic
    fun formatNumber(value: Double): String = round(value).toString()

    /** The style's source [sourceId], or null when the style has none. */
    @JvmStatic
    fun getLayer(style: Style, sourceId: String) = style.getSource(sourceId)

    /**
     * Puts the page [className] with [args] over the main screen, kept on the back stack. The page
     * is made by name through the fragment factory, as the fragment manager remakes pages.
     */
    private fun openPage(context: Context, className: String, args: android.os.Bundle) {
        val activity = context as FragmentActivity
        val page = activity.supportFragmentManager.fragmentFactory.instantiate(activity.classLoader, className)
        page.arguments = args
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.main_container, page).addToBackStack(null).commitAllowingStateLoss()
    }

    /** The rating prompt's close: leaves the page, as [closeScreen]. */
    @JvmStatic
    fun setDialogVisible(context: Context?, immediate: Boolean) = closeScreen(context, immediate)

    /** Opens the track editor on a trail kept on the device (it needs no sign-in): the editor takes it from [DebugSettings.pendingTrail]. */
    @JvmStatic
    fun shareTrail(activity: FragmentActivity, trail: Trail) {
        DebugSettings.pendingTrail = trail
        openPage(activity, "app.trail.EditTrackFragment", android.os.Bundle())
    }
}
