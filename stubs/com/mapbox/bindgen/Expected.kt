// Stands in for Mapbox's map SDK (renderer): a result that holds either an error or a value.
package com.mapbox.bindgen

class Expected<E, V> private constructor(val error: E?, val value: V?) {
    val isValue: Boolean get() = error == null
    val isError: Boolean get() = error != null

    /** Maps a value (or an error) to another. */
    fun interface Transformer<T, R> {
        fun invoke(input: T): R
    }

    companion object {
        @JvmStatic
        fun <E, V> ofValue(value: V) = Expected<E, V>(null, value)

        @JvmStatic
        fun <E, V> ofError(error: E) = Expected<E, V>(error, null)
    }
}
