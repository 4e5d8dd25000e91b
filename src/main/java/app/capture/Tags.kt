package app.capture

import kotlin.reflect.KClass

/** A request's tags: a chain holding at most one value per key ([EmptyKeyPath] ends it). */
abstract class Tags {
    /** This chain with [key] set to [value]; a null value removes the key. */
    abstract fun x(key: KClass<*>, value: String?): Tags
}
