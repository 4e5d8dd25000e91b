package app.update

import android.app.Activity
import app.boundary.EmailSignupClickListener
import app.boundary.EmailSignupSubmitListener
import app.boundary.OnEmailSignupListener
import app.boundary.RatingPromptHost
import app.callbacks.TagClickCallback
import app.collections.BuilderAction
import app.concurrent.CoroutineTask
import app.coroutines.CoroutineLauncher
import app.fragment.ActivityHost
import app.http2.ConnectionReader
import app.http2.ErrorCode
import app.http2.Http2Connection
import app.http2.Http2Settings
import app.http2.Http2Stream
import app.kvstore.KvStoreHelper
import app.model.ActivityType
import app.model.AreaFilter
import app.model.RegionCountry
import app.model.RegionSubArea
import app.model.User
import app.platform.Platform
import app.screens.UpgradeCallbackHost
import app.callbacks.RegexMatch
import app.text.TextRegex
import app.trail.MultiSegmentRouteCoroutine
import app.trail.RegionPickerSheet
import app.trail.RoutePlanFragment
import app.trail.SearchFragment
import app.trail.SearchQuery
import app.trail2.SignUpDialog
import app.geo.AlertBuilder
import com.velvefen.hikely.R
import java.io.IOException
import java.util.Locale
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.descriptors.e_2
import kotlinx.serialization.internal.EnumSerializer
import kotlinx.serialization.internal.ObjectSerializer

/** Deferred action; [kind] selects what runs with [first] and [second]. */
class DispatchTask(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : TagClickCallback {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                // The last-shown time is stored in seconds and only when the dialog was actually
                // shown, so a finishing activity does not start the silence period.
                if (UpgradeManager.showUpgradeDialog(first as Activity, second as AppUpdateInfo)) {
                    SharedPrefs.putLong("Upgrade-LastShowTime", System.currentTimeMillis() / 1000)
                }
                return Unit
            }
            1 -> {
                val b1 = first as Http2Connection
                val c1 = second as Http2Stream
                try {
                    // A listener failure on a new stream resets only that stream; an error while
                    // closing it is ignored because the stream is already being abandoned.
                    b1.listener.onStream(c1)
                } catch (e: IOException) {
                    Platform.instance.log(4, "Http2Connection.Listener failure for " + b1.connectionName, e)
                    try {
                        c1.close(ErrorCode.PROTOCOL_ERROR, e)
                    } catch (e1: IOException) {
                    }
                }
                return Unit
            }
            2 -> {
                val b1 = first as ConnectionReader
                val c1 = second as Http2Settings
                val z = kotlin.jvm.internal.z_2()
                val b2 = b1.connection
                val aS: Array<Http2Stream>?
                val l: Long
                // The writer lock is taken before the connection lock and held until the
                // acknowledgement is written, so no frame can be sent between the settings update
                // and its acknowledgement.
                synchronized(b2.writer) {
                    aS =
                        synchronized(b2) {
                            val s1 = b2.peerSettings
                            val f = Http2Settings()
                            f.merge(s1)
                            f.merge(c1)
                            z.a = f
                            // Only the difference between the merged and the previous window size
                            // is applied, so a peer raising its initial window from 65535 to
                            // 100000 adds 34465 to each open stream's send window.
                            l = f.windowSize().toLong() - s1.windowSize().toLong()
                            // Streams are snapshotted only when the window actually changed; with
                            // a zero delta or no streams nothing needs adjusting, so no array is
                            // built.
                            if (l != 0L && !b2.streams.isEmpty()) {
                                b2.streams.values.toTypedArray()
                            } else {
                                null
                            }
                                .also {
                                    // Peer settings are replaced and the listener callback is
                                    // queued while the connection lock is held, so a later
                                    // SETTINGS frame cannot be applied or reported before this
                                    // one.
                                    b2.peerSettings = z.a as Http2Settings
                                    CoroutineTask.schedule(
                                        b2.settingsQueue,
                                        "${b2.connectionName} onSettings",
                                        0L,
                                        DispatchTask(3, b2, z),
                                        6,
                                    )
                                }
                        }
                    try {
                        // A failed acknowledgement closes the whole connection with PROTOCOL_ERROR
                        // rather than leaving the peer waiting on unacknowledged settings.
                        b2.writer.applySettings(z.a as Http2Settings)
                    } catch (e: IOException) {
                        b2.close(ErrorCode.PROTOCOL_ERROR, ErrorCode.PROTOCOL_ERROR, e)
                    }
                }
                // Stream windows are adjusted outside both connection locks, one stream lock at a
                // time.
                if (aS != null) {
                    for (a in aS) {
                        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
                        synchronized(a) { a.sendWindow += l; if (l > 0L) (a as Object).notifyAll() }
                    }
                }
                return Unit
            }
            3 -> {
                val b1 = first as Http2Connection
                b1.listener.onSettings(b1, (second as kotlin.jvm.internal.z_2).a as Http2Settings)
                return Unit
            }
            4 -> {
                val b1 = first as TextRegex
                val c1 = second as String
                val matcher = b1.pattern.matcher(c1)
                // Returns null when the pattern has no match anywhere in the input, searching from
                // index 0.
                return if (matcher.find(0)) RegexMatch(matcher, c1) else null
            }
            5 -> {
                val x = SignUpDialog()
                val c1 = second as OnEmailSignupListener
                x.clickListener = EmailSignupClickListener(c1)
                x.submitListener = EmailSignupSubmitListener(c1, 0)
                x.showDialog((first as ActivityHost).fragmentManager(), "EmailSignup")
                return Unit
            }
            6 -> {
                return kotlinx.serialization.descriptors.k_2.a(
                    first as String, kotlinx.serialization.descriptors.c_2.b_2.INSTANCE,
                    arrayOf<e_2>(), kotlinx.serialization.d_2(second as SealedClassSerializer<*>, 0),
                )
            }
            7 -> return EnumSerializer.f(first as EnumSerializer<*>, second as String)
            8 -> {
                return kotlinx.serialization.descriptors.k_2.a(
                    first as String, kotlinx.serialization.descriptors.m_2.d_2.INSTANCE,
                    arrayOf<e_2>(), BuilderAction(
                        10,
                        second as ObjectSerializer<*>,
                    ),
                )
            }
            9 -> {
                val map = LinkedHashMap<String, Int>()
                val c1 = second as kotlinx.serialization.json.b_2
                val h = c1.c().h()
                val b1 = first as e_2
                val i =
                    if (h && b1.c() == kotlinx.serialization.descriptors.l_2.b_2.INSTANCE) 1 else 0
                val q = kotlinx.serialization.json.internal.t_2.h(b1, c1)
                for (i2 in 0..<b1.d()) {
                    val iterable = b1.h(i2)
                    val list = ArrayList<Any?>()
                    for (o in iterable) {
                        if (o is kotlinx.serialization.json.o_2) {
                            list.add(o)
                        }
                    }
                    // Alternative names are taken only when exactly one such annotation is on the
                    // element; none or several are ignored.
                    val o_ = (if (list.size == 1) list[0] else null) as kotlinx.serialization.json.o_2?
                    if (o_ != null) {
                        val ss = o_.names
                        if (ss != null) {
                            for (s0 in ss) {
                                var s1 = s0
                                if (i != 0) {
                                    s1 = s1.lowercase(Locale.ROOT)
                                }
                                kotlinx.serialization.json.internal.t_2.a(map, b1, s1, i2)
                            }
                        }
                    }
                    // Each element also registers its own name, lowercased under case folding or
                    // mapped by the naming strategy q; without either, only the alternative names
                    // are added.
                    val s1: String? =
                        if (i != 0) {
                            b1.e(i2).lowercase(Locale.ROOT)
                        } else if (q != null) {
                            q.a(b1, b1.e(i2))
                        } else {
                            null
                        }
                    if (s1 != null) {
                        kotlinx.serialization.json.internal.t_2.a(map, b1, s1, i2)
                    }
                }
                val map2 = map
                // An empty result is replaced by the shared empty map instead of keeping the empty
                // LinkedHashMap.
                return map2.ifEmpty { emptyMap() }
            }
            10 -> {
                val b1 = first as e_2
                // The array has one entry per element, holding the name after the q_2
                // transformation, in element order.
                return Array(b1.d()) { i ->
                    val s1 = b1.e(i)
                    (second as kotlinx.serialization.json.q_2).a(b1, s1)
                }
            }
            11 -> {
                val s1 = "UserList-" + (first as User).id()
                val c1 = second as String
                val g = KvStoreHelper.kvStore
                // The list value is stored under the user's key, and any cached detail for that
                // value is removed so it is not read stale.
                g.k().a("Set_$s1", c1)
                val s2 = "UserListDetail-$c1"
                g.k().b("Set_$s2")
                return Unit
            }
            12 -> {
                val b1 = first as UpgradeCallbackHost
                val e = AlertBuilder(b1.hostContext())
                e.setTitle(R.string.i_like_this_app)
                e.setMessage(R.string.rate_this_app)
                e.setNegativeButton(R.string.sorry_later, null)
                e.setPositiveButton(
                    R.string.ok_let_me_do_it,
                    DialogClickAction(2, b1, second as RatingPromptHost),
                )
                e.show()
                return Unit
            }
            13 -> {
                val f0 = (first as RoutePlanFragment).viewModel
                val c1 = second as ActivityType
                val x0 = f0.currentState()
                // Selecting the current activity type again does nothing, which avoids a needless
                // route recalculation.
                if (x0.activityType != c1) {
                    val x01 = x0.copy(activityType = c1)
                    val g = f0.state
                    g.j(f0.mapState(x01))
                    val x03 = f0.currentState()
                    // A route is recalculated only when one exists, it has at least two waypoints
                    // and no calculation is already running; the cache is cleared first because
                    // segments depend on the activity type.
                    if (x03.hasRoute && x03.waypoints.size >= 2 && !x03.isCalcRoute) {
                        f0.segmentCache.clear()
                        g.j(f0.mapState(x03.copy(isCalcRoute = true)))
                        CoroutineLauncher.launch(androidx.lifecycle.V_2.g(f0), null, MultiSegmentRouteCoroutine(x03, f0, null), 3)
                    }
                }
                return Unit
            }
            14 -> {
                val b1 = first as SearchFragment
                val s1 = b1.sortKey
                val b2 = (second as SearchQuery).value
                // Tapping the current non-empty sort key flips the direction; any other key, or an
                // empty one, resets to ascending.
                if (s1 == b2 && b2.length > 0) {
                    b1.sortAscending = !b1.sortAscending
                } else {
                    b1.sortKey = b2
                    b1.sortAscending = true
                }
                b1.refreshSort()
                if (b1.query.length != 0) {
                    b1.search(b1.query, "UserSearch", false)
                }
                return Unit
            }
            15 -> {
                val b1 = first as RegionPickerSheet
                b1.subArea = second as RegionSubArea
                b1.updateSelection()
                return Unit
            }
            16 -> {
                val b1 = first as RegionPickerSheet
                val w0 = b1.area
                val c1 = second as AreaFilter
                // Choosing a different area clears the sub-area, since the old sub-area belongs to
                // the previous area.
                if (w0 == null || w0.id != c1.id) {
                    b1.area = c1
                    b1.subArea = null
                    b1.refreshRegions()
                }
                return Unit
            }
            else -> {
                val b1 = first as RegionPickerSheet
                val v0 = b1.country
                val c1 = second as RegionCountry
                // Choosing a different country clears both area and sub-area, because both depend
                // on the country.
                if (v0 == null || v0.id != c1.id) {
                    b1.country = c1
                    b1.area = null
                    b1.subArea = null
                    b1.refreshRegions()
                }
                return Unit
            }
        }
    }
}
