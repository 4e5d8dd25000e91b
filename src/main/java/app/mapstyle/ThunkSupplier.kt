/*
 * A zero-argument callback that, by kind, builds a layer's or source's base property map, starts
 * an animator set, refreshes camera animations, or returns a view model store owner. Kinds 5 and
 * above 6 call another ThunkSupplier held as target and return its result, so a kind 4 or kind 6
 * supplier nested inside one of them supplies its fragment.
 */
package app.mapstyle

import android.animation.AnimatorSet
import androidx.lifecycle.ViewModelStoreOwner
import app.feedback.FeedbackFragment
import app.map.search.MapAddressSearchFragment
import app.callbacks.TagClickCallback
import camera.CameraAnimationsManager
import properties.LayerPropertyValue
import sources.StyleSource
import java.util.HashMap

class ThunkSupplier : TagClickCallback {

    val kind: Int
    val target: Any?

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                // Keys equal each value's property name; "source" is added only when the layer has
                // a source id, so a layer without one maps just id and type.
                val json = HashMap<String, LayerPropertyValue<*>>()
                val source: Layer  = target as Layer
                json["id"] = LayerPropertyValue("id", source.getId())
                json["type"] = LayerPropertyValue("type", source.getType())
                val sourceId = source.sourceId
                if (sourceId != null) json["source"] = LayerPropertyValue("source", sourceId)
                return json
            }
            1 -> {
                val json = HashMap<String, LayerPropertyValue<*>>()
                val s  = target  as StyleSource
                val sv = s.getType()
                // A source records only its type.
                json["type"] = LayerPropertyValue("type", sv)
                return json
            }
            // Kinds 2 and 3 only run side effects and fall through to return Unit.
            2 -> {
                (target as AnimatorSet).start()
            }
            3 -> {
                (target as CameraAnimationsManager).refresh()
            }
            4 -> {
                return target as MapAddressSearchFragment
            }
            5 -> {
                val m = target as ThunkSupplier
                // The nested result is cast to ViewModelStoreOwner, so the inner supplier must
                // return one or null, or a ClassCastException follows.
                return m.invoke() as ViewModelStoreOwner?
            }
            6 -> {
                return target as FeedbackFragment
            }
            else -> {
                val m = target as ThunkSupplier
                return m.invoke() as ViewModelStoreOwner?
            }
        }
        return Unit
    }
}
