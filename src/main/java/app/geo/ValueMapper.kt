/*
 * A single-argument function whose fixed kind selects one of many unrelated conversions. Each
 * branch casts the value to the type it expects, so a mismatched argument throws
 * ClassCastException. Branches format bytes as hex, scale doubles, render key pairs, and test
 * single characters. Others copy OverlayTrailItem state, look up serializers for a KClass, or run
 * a side effect and return Unit.
 */
package app.geo

import app.boundary.ApiRequests
import app.boundary.LiveTrackStore
import app.boundary.OverlayTrailItem
import app.res.StringResources
import app.keys.OtpKeyPair
import app.map2.LogLevel
import app.update.DeferredAction
import app.update.UpgradeManager
import kotlin.math.roundToInt
import kotlin.reflect.KClass
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.serializerOrNull

/**
 * Kinds that share a branch (7 and 8, 10 and 11, 20 and 21, 23 and 24) behave identically; any
 * kind above 28 takes the else branch.
 */
class ValueMapper(
    @JvmField val kind: Int
) : (Any?) -> Any? {
    @OptIn(InternalSerializationApi::class)
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            // A byte becomes two lowercase hex digits, and negatives are shown unsigned: 10 gives
            // "0a" and -1 gives "ff".
            0 -> String.format("%02x", value as Byte)
            1 -> {
                // 0.1234 gives "12" and 0.125 gives "13", since roundToInt rounds halves up; NaN
                // throws IllegalArgumentException.
                val n = value as Double
                (n * 100).roundToInt().toString()
            }
            // The safe cast yields null when the parent is not an OtpKeyPair.
            2 -> (value as OtpKeyPair).parent as? OtpKeyPair
            3 -> {
                val r = value as OtpKeyPair
                "${r.privateKey}=${r.publicKey}"
            }
            4 -> {
                value as Map<*, *>
                // The action is posted to the main handler rather than run in place.
                UpgradeManager.mainHandler.post(DeferredAction(2))
                Unit
            }
            5 -> (value as Sequence<*>).iterator()
            6 -> (value as IndexedValue<*>).value
            7, 8 -> value as Char == '-'
            9 -> {
                val c = value as Char
                c == 'T' || c == 't'
            }
            10, 11 -> value as Char == ':'
            12 -> {
                val c2 = value as Char
                // Only the ASCII digits '0' to '9' match.
                c2 in '0'..'9'
            }
            13 -> {
                value as String
                Unit
            }
            14 -> {
                value as String
                val state = LiveTrackStore.state
                // The message is cleared before K is called.
                state.value = state.value.copy(message = null)
                com.bumptech.glide.d_2.K(StringResources.getString(2131755224))
                Unit
            }
            // Each OverlayTrailItem branch returns a modified copy. Kinds 15 and 18 also clear
            // loadError, while 16 and 17 leave it unchanged.
            15 -> (value as OverlayTrailItem).copy(isLoading = false, loadError = null)
            16 -> (value as OverlayTrailItem).copy(isLoading = true)
            17 -> (value as OverlayTrailItem).copy(isLoading = false)
            18 -> (value as OverlayTrailItem).copy(isLoading = true, loadError = null)
            19 -> {
                val item = value as OverlayTrailItem
                item.copy(isVisible = !item.isVisible)
            }
            20, 21 -> String.format("%02x", value as Byte)
            22 -> {
                value as Map<*, *>
                ApiRequests.refresh()
                Unit
            }
            23, 24 -> {
                // A null key or value appears as "null", as in "null:5".
                val u = value as Map.Entry<*, *>
                "${u.key}:${u.value}"
            }
            25 -> {
                // When no serializer exists, interfaces fall back to a PolymorphicSerializer and
                // any other class yields null.
                val type = value as KClass<Any>
                type.serializerOrNull()
                    ?: if (type.java.isInterface) PolymorphicSerializer(type) else null
            }
            26 -> {
                val type = value as KClass<Any>
                (type.serializerOrNull()
                    ?: if (type.java.isInterface) PolymorphicSerializer(type) else null)?.nullable
            }
            27 -> {
                value as ClassSerialDescriptorBuilder
                Unit
            }
            28 -> {
                value as String
                Unit
            }
            else -> {
                // A null or empty message is ignored; anything else is passed to H with
                // LogLevel.Error.
                val message = value as String?
                if (!message.isNullOrEmpty()) {
                    com.bumptech.glide.d_2.H(LogLevel.Error, message)
                }
                Unit
            }
        }
    }
}
