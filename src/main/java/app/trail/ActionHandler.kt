/*
 * A single-argument function object whose behavior is picked by kind. Each case first casts the
 * argument to the type it needs, so a wrong type throws ClassCastException. Most cases act for
 * their side effects and return Unit: they pass messages to d_2.H, store settings in SharedPrefs,
 * change or remove overlay items, or post tasks to the main handler. Cases 0, 7 and 8 return a
 * value instead.
 */
package app.trail

import app.boundary.OverlayManager
import app.boundary.OverlayTrailItem
import app.geo.ValueMapper
import app.kvstore.KvStoreHelper
import app.location2.NetworkTasks
import app.location2.PostLogTask
import app.location2.SharedPrefs
import app.location2.TextResponse
import app.map2.LogLevel
import app.model.VisitedCity
import app.res.StringResources
import app.tasks.FailureLogTask
import com.bumptech.glide.d_2
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

class ActionHandler constructor(
    val kind: Int
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> { val p1 = p1 as VisitedCity

    return p1.resolvedRegionId
}
            1 -> { val p1 = p1 as Int

    d_2.H(LogLevel.Info, StringResources.getString(p1))
    return Unit
}
            2 -> { val p1 = p1 as String

    d_2.H(LogLevel.Error, p1)
    return Unit
}
            3 -> { val p1 = p1 as Int

    SharedPrefs.putInt(p1, "VoiceDeviationThreshold")
    return Unit
}
            4 -> { val p1 = p1 as Int

    SharedPrefs.putInt(p1, "VoiceDeviationSilence")
    return Unit
}
            5 -> { val p1 = p1 as OverlayTrailItem

val key = p1
.key
val item = OverlayManager.updateItem(key) { ValueMapper(19)(it) as OverlayTrailItem }
if (item != null) {
OverlayManager.saveItem(item)
}
return Unit
}
            6 -> { val p1 = p1 as OverlayTrailItem

val key = p1
.key
// The item is looked up before the list is filtered, because afterwards its isNavigationTrail flag
// could no longer be read. The key is then removed from memory and from both store entries.
val item = (OverlayManager.items.value).firstOrNull { it.key == key }

OverlayManager.items.value = (OverlayManager.items.value).filterNot { it.key == key }
val store = KvStoreHelper.getInstance()
store.deleteEntry("OverlayItems", key)
store.deleteEntry("Set_" + "OverlayItemsOrder", key)
if (item?.isNavigationTrail == true) {
OverlayManager.onChangeListener?.invoke(null) }
return Unit
}
            7 -> { val p1 = p1 as Byte

    // Negative bytes print as their unsigned value, so -1 gives "ff" and 10 gives "0a".
    return String.format("%02x", p1)
}
            8 -> { val p1 = p1 as Map.Entry<*, *>

val key = p1
.key as String
val value = p1
.value as String
val charset = StandardCharsets.UTF_8

// Both parts are form-encoded, so the entry ("a b", "x&y") gives "a+b=x%26y".
return URLEncoder.encode(key, charset.name()) + "=" + URLEncoder.encode(value, charset.name())
}
            9 -> { val p1 = p1 as TextResponse

    NetworkTasks.mainHandler.post(FailureLogTask(27, p1))
    return Unit
}
            else -> { val p1 = p1 as String

    NetworkTasks.mainHandler.post(PostLogTask(p1, 0))
    return Unit
}
        }
    }
}
