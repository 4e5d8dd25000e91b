/*
 * Sends the app's analytics events and page views to MobclickAgent. Every event goes through send,
 * which records its id in sentEvents before reporting it with its parameters as a string map. Page
 * start and end calls bypass send and are not recorded. Many public methods are second names that
 * call the first, so both reach the same event.
 */
package app.boundary

import com.bumptech.glide.e_2
import com.umeng.analytics.MobclickAgent

/** Reports the app's events and page views to the analytics service. */
object EventTracker {
    /** The ids of the events sent so far, in order. */
    @JvmField
    val sentEvents = LinkedHashSet<String>()

    /**
     * The same set object as sentEvents, not a copy.
     */
    @JvmField
    val events = sentEvents

    /**
     * True once any event with that id was sent in this process; for reportItemEvent the id is its
     * type.
     */
    @JvmStatic
    fun hasEvent(id: String) = id in sentEvents

    private fun send(id: String, vararg params: Pair<String, String?>) {
        // A set keeps each id once, at its first position, so repeated events do not grow it.
        sentEvents.add(id)
        // Null values become empty strings, e.g. trackTrailAction with a null user sends User as
        // "".
        MobclickAgent.onEvent(e_2.m(), id, params.associate { it.first to (it.second ?: "") })
    }

    @JvmStatic
    fun trackUserAction(action: String) = send("UserAction", "Action" to action)

    @JvmStatic
    fun logEvent(action: String) = trackUserAction(action)

    @JvmStatic
    fun trackEvent(status: String, view: String, action: String) = send("Event", "Status" to status, "View" to view, "Action" to action)

    @JvmStatic
    fun trackNavigationStep(status: String, view: String, action: String) =
        send("Navigate", "Status" to status, "View" to view, "Action" to action)

    @JvmStatic
    fun trackAppRating(action: String, from: String) = send("AppRating", "Action" to action, "From" to from)

    @JvmStatic
    fun trackNavigate(trailId: String, userId: String?, from: String, action: String, map: String) =
        send("NavigateTrail", "Trail" to trailId, "User" to userId, "From" to from, "Action" to action, "Map" to map)

    @JvmStatic
    fun trackTrailAction(trailId: String, userId: String?, section: String?, subSection: String?, param: String?) =
        send("ViewTrail", "Trail" to trailId, "User" to userId, "Section" to section, "SubSection" to subSection, "Param" to param)

    @JvmStatic
    fun logTrailEvent(trailId: String, userId: String?, section: String?, subSection: String?, param: String?) =
        trackTrailAction(trailId, userId, section, subSection, param)

    @JvmStatic
    fun reportItemEvent(type: String, action: String, itemId: String, userId: String?, section: String?, subSection: String?, param: String?) =
        send(type, "Action" to action, "Item" to itemId, "User" to userId, "Section" to section, "SubSection" to subSection, "Param" to param)

    @JvmStatic
    fun logEvent(type: String, action: String, itemId: String, userId: String?, section: String?, subSection: String?, param: String?) =
        reportItemEvent(type, action, itemId, userId, section, subSection, param)

    @JvmStatic
    fun trackPageStart(page: String) = MobclickAgent.onPageStart(page)

    @JvmStatic
    fun pageStart(page: String) = trackPageStart(page)

    @JvmStatic
    fun trackPageEnd(page: String) = MobclickAgent.onPageEnd(page)

    @JvmStatic
    fun pageEnd(page: String) = trackPageEnd(page)
}
