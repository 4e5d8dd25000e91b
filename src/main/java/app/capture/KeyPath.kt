/*
 * An immutable chain of string values keyed by class, with the newest entry first. Each x call
 * builds a new chain and leaves the old one unchanged, reusing any tail it did not have to alter.
 */
package app.capture

import kotlin.reflect.KClass

class KeyPath(val key: KClass<*>, val value: String, val next: Tags) : Tags() {
    // Drops any existing entry for key further down the chain, then puts the new value in front
    override fun x(key: KClass<*>, value: String?): Tags {
        val nextLayer = when {
            key == this.key -> next
            else -> {
                // Passing null only strips key from the tail. The identity check shows whether
                // anything was removed; e.g. for A=1→B=2, x(B,"3") rebuilds A=1 over the empty
                // tail and puts B=3 in front.
                val subLayer = next.x(key, null)
                when {
                    subLayer === next -> this
                    else -> KeyPath(this.key, this.value, subLayer)
                }
            }
        }
        return when {
            value != null -> KeyPath(key, value, nextLayer)
            else -> nextLayer
        }
    }

    /**
     * Follows next links while they are KeyPath and reverses them, so the oldest entry prints
     * first.
     */
    override fun toString(): String =
        generateSequence(this) { it: KeyPath -> it.next as? KeyPath }.toList().reversed().joinToString(
            prefix = "{",
            postfix = "}"
        ) { it: KeyPath -> "${it.key}=${it.value}" }
}
