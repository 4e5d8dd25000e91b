/*
 * Bundles many small deferred actions into one callback object. The constructor stores a numeric
 * kind and two untyped arguments, and invoke casts them to the types that kind expects and runs
 * the matching branch. The branches show the upgrade dialog and record when it was shown, pass
 * HTTP/2 stream and settings events to a connection's listener, look up serialization descriptors
 * and JSON names, delete a user list from the key-value store, and update dialogs, route planning,
 * search sorting and region picking. If a kind is paired with arguments of the wrong types, the
 * cast throws a ClassCastException. Most branches return Unit; the regex, descriptor and name
 * branches return their computed value.
 */
package app.update

import android.app.Activity
import app.boundary.EmailSignupClickListener
import app.boundary.EmailSignupSubmitListener
import app.boundary.OnEmailSignupListener
import app.boundary.OfflineTrailInfo
import app.location2.SharedPrefs
import app.map.search.HostFragment
import app.callbacks.TagClickCallback
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import app.fragment.ActivityHost
import app.fragment.fragmentManager
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Http2Connection
import okhttp3.internal.http2.Http2Stream
import okhttp3.internal.http2.Settings
import app.kvstore.KvStoreHelper
import app.model.ActivityType
import app.model.AreaFilter
import app.model.RegionCountry
import app.model.Category
import app.model.User
import okhttp3.internal.platform.Platform
import app.trail.MultiSegmentRouteCoroutine
import app.trail.RegionPickerSheet
import app.trail.RoutePlanFragment
import app.trail.SearchFragment
import app.trail.SortOption
import app.trail2.SignUpDialog
import app.geo.AlertBuilder
import com.velvefen.hikely.R
import java.io.IOException
import java.util.Locale
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNames
import kotlinx.serialization.json.JsonNamingStrategy

/** Deferred action; [kind] selects what runs with [first] and [second]. */
@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
class DispatchTask(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : TagClickCallback {
    /**
     * Any kind outside 0 to 16 falls to the else branch, which treats the arguments as a region
     * picker sheet and a country.
     */
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                // The time is stored in seconds, the same unit checkUpgrade uses for its silence
                // test. It is written only when showUpgradeDialog returns true, which it does not
                // for a finishing or destroyed activity.
                if (UpgradeManager.showUpgradeDialog(first as Activity, second as AppUpdateInfo)) {
                    SharedPrefs.putLong("Upgrade-LastShowTime", System.currentTimeMillis() / 1000)
                }
                return Unit
            }
            1 -> {
                val b1 = first as Http2Connection
                val c1 = second as Http2Stream
                try {
                    @Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")
                    b1.listener.onStream(c1)
                } catch (e: IOException) {
                    @Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")
                    Platform.get().log("Http2Connection.Listener failure for " + b1.connectionName, 4, e)
                    try {
                        c1.close(ErrorCode.PROTOCOL_ERROR, e)
                    } catch (e1: IOException) {
                    }
                }
                return Unit
            }
            2 -> {
                val b1 = first as Http2Connection.ReaderRunnable
                val c1 = second as Settings
                // The reader merges the settings into the peer's under the writer and connection
                // locks, acknowledges them, tells the listener and adds the change of the initial
                // window size to each open stream's send window.
                b1.applyAndAckSettings(false, c1)
                return Unit
            }
            3 -> {
                val b1 = first as Http2Connection
                @Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")
                b1.listener.onSettings(b1, (second as kotlin.jvm.internal.Ref.ObjectRef<*>).element as Settings)
                return Unit
            }
            4 -> {
                val b1 = first as Regex
                val c1 = second as String
                // The search starts at index 0 and returns the first match, or null when the
                // string has none.
                return b1.find(c1, 0)
            }
            5 -> {
                val x = SignUpDialog()
                val c1 = second as OnEmailSignupListener
                x.listener = EmailSignupClickListener(c1)
                // The click listener and the submit object are both built around the same listener
                // passed as the second argument.
                x.viewModel = EmailSignupSubmitListener(c1, 0)
                x.show((first as ActivityHost).fragmentManager(), "EmailSignup")
                return Unit
            }
            6 -> {
                // The sealed serializer builds this descriptor (named first) on first use.
                return (second as SealedClassSerializer<*>).descriptor
            }
            // Unlike kinds 6 and 8, this branch reads the descriptor from the first argument.
            7 -> return (first as KSerializer<*>).descriptor
            8 -> {
                // The object serializer builds this descriptor (named first) on first use.
                return (second as KSerializer<*>).descriptor
            }
            9 -> {
                // Builds a map from each extra JSON name to its element index; LinkedHashMap keeps
                // the names in the order they are added.
                val map = LinkedHashMap<String, Int>()
                val c1 = second as Json
                val h = c1.configuration.decodeEnumsCaseInsensitive
                val b1 = first as SerialDescriptor
                val i =
                    if (h && b1.kind == SerialKind.ENUM) 1 else 0
                // The naming strategy is consulted only for class descriptors, so the enum and
                // strategy cases never apply together.
                val q = if (b1.kind == StructureKind.CLASS) c1.configuration.namingStrategy else null
                for (i2 in 0..<b1.elementsCount) {
                    val iterable = b1.getElementAnnotations(i2)
                    val list = ArrayList<Any?>()
                    for (o in iterable) {
                        if (o is JsonNames) {
                            list.add(o)
                        }
                    }
                    // An element contributes alternative names only when it carries exactly one
                    // JsonNames annotation.
                    val o_ = (if (list.size == 1) list[0] else null) as JsonNames?
                    if (o_ != null) {
                        val ss = o_.names
                        if (ss != null) {
                            for (s0 in ss) {
                                var s1 = s0
                                if (i != 0) {
                                    s1 = s1.lowercase(Locale.ROOT)
                                }
                                // A name already in the map makes require throw
                                // IllegalArgumentException.
                                require(map.put(s1, i2) == null) { "Name '$s1' stands for more than one element of ${b1.serialName}" }
                            }
                        }
                    }
                    // The element's own name is added only in its changed form: lower-cased for
                    // case-insensitive enums, or renamed by the strategy. For example, element 0
                    // "Red" with JsonNames("crimson") in case-insensitive mode yields {crimson=0,
                    // red=0}.
                    val s1: String? =
                        if (i != 0) {
                            b1.getElementName(i2).lowercase(Locale.ROOT)
                        } else if (q != null) {
                            q.serialNameForJson(b1, i2, b1.getElementName(i2))
                        } else {
                            null
                        }
                    if (s1 != null) {
                        require(map.put(s1, i2) == null) { "Name '$s1' stands for more than one element of ${b1.serialName}" }
                    }
                }
                val map2 = map
                // An empty result is replaced by emptyMap().
                return map2.ifEmpty { emptyMap() }
            }
            10 -> {
                val b1 = first as SerialDescriptor
                // The array has one entry per element, holding the name after the naming strategy's
                // transformation, in element order.
                return Array(b1.elementsCount) { i ->
                    val s1 = b1.getElementName(i)
                    (second as JsonNamingStrategy).serialNameForJson(b1, i, s1)
                }
            }
            11 -> {
                // Both store keys are built from the user id or the list id, with "Set_" in front
                // of each.
                val s1 = "UserList-" + (first as User).id
                val c1 = second as String
                val g = KvStoreHelper.getInstance()
                // The deleted list is taken out of the user's list set, and any cached detail for it
                // is removed so it is not read stale.
                g.deleteEntry("Set_$s1", c1)
                val s2 = "UserListDetail-$c1"
                g.deleteByKey("Set_$s2")
                return Unit
            }
            12 -> {
                val b1 = first as HostFragment
                val e = AlertBuilder(b1.requireContext())
                e.setTitleId(R.string.offline_map_delete_title)
                e.setMessageId(R.string.offline_map_delete_message)
                // The negative button gets no listener; the confirm button passes the fragment and
                // the offline trail to a click action.
                e.setNegativeButtonId(R.string.sorry_later, null)
                e.setPositiveButtonId(
                    R.string.offline_map_delete_confirm,
                    DialogClickAction(2, b1, second as OfflineTrailInfo),
                )
                e.show()
                return Unit
            }
            13 -> {
                val f0 = (first as RoutePlanFragment).viewModel
                val c1 = second as ActivityType
                val x0 = f0.currentState()
                // Nothing changes when the chosen activity type is already the current one.
                if (x0.activityType != c1) {
                    val x01 = x0.copy(activityType = c1)
                    val g = f0.state
                    // The new type is published first and the state is read again, so the route
                    // check below sees the updated type.
                    g.value = f0.mapState(x01)
                    val x03 = f0.currentState()
                    // A route is recalculated only when one exists, it has at least two waypoints
                    // and no calculation is running. The segment cache is cleared so no segment
                    // from before the change is reused, and loading is flagged before the
                    // coroutine starts.
                    if (x03.hasRoute && x03.waypoints.size >= 2 && !x03.isCalcRoute) {
                        f0.segmentCache.clear()
                        g.value = f0.mapState(x03.copy(isLoading = true))
                        f0.viewModelScope.launch { MultiSegmentRouteCoroutine(x03, f0).run() }
                    }
                }
                return Unit
            }
            14 -> {
                val b1 = first as SearchFragment
                val s1 = b1.sortKey
                val b2 = (second as SortOption).key
                // Tapping the active non-empty key again flips the direction; any other key
                // becomes active with descending off. For example, with "distance" active, tapping
                // it turns descending on, and tapping "rating" selects rating with descending off.
                if (s1 == b2 && b2.length > 0) {
                    b1.sortDescending = !b1.sortDescending
                } else {
                    b1.sortKey = b2
                    b1.sortDescending = false
                }
                b1.renderFilterChips()
                // The search runs again only when a query exists; with an empty query, only the
                // chips are redrawn.
                if (b1.query.length != 0) {
                    b1.performSearch(b1.query, "UserSearch", false)
                }
                return Unit
            }
            15 -> {
                val b1 = first as RegionPickerSheet
                b1.selectedCity = second as AreaFilter
                // Choosing a city rebuilds only the city list, because nothing below the city
                // depends on it.
                b1.rebuildCityList()
                return Unit
            }
            16 -> {
                val b1 = first as RegionPickerSheet
                val w0 = b1.selectedProvince
                val c1 = second as Category
                // Choosing a province with the same code does nothing; a new province clears the
                // city and rebuilds the option lists.
                if (w0 == null || w0.code != c1.code) {
                    b1.selectedProvince = c1
                    b1.selectedCity = null
                    b1.rebuildOptionLists()
                }
                return Unit
            }
            else -> {
                val b1 = first as RegionPickerSheet
                val v0 = b1.selectedCountry
                val c1 = second as RegionCountry
                // Choosing a country with the same code does nothing; a new country clears both
                // province and city before the lists are rebuilt.
                if (v0 == null || v0.code != c1.code) {
                    b1.selectedCountry = c1
                    b1.selectedProvince = null
                    b1.selectedCity = null
                    b1.rebuildOptionLists()
                }
                return Unit
            }
        }
    }
}
