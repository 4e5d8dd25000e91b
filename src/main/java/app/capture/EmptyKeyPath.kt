/*
 * Ends a KeyPath chain: x starts a one-entry chain for non-null values, otherwise returns itself.
 */
package app.capture

import kotlin.reflect.KClass

object EmptyKeyPath : Tags() {
    override fun x(key: KClass<*>, value: String?): Tags =
        value?.let { KeyPath(key, it, this) } ?: this

    override fun toString(): String = "{}"
}
