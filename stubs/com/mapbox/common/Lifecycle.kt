// Stands in for Mapbox's map SDK (common): the app lifecycle states, and the helpers that hand a
// state to a registered observer (the key of an observer-map entry, or a plain listener).
package com.mapbox.common

enum class LifecycleState { STARTING, FOREGROUND, BACKGROUND, UNKNOWN }

class LifecycleMonitorAndroid {
    companion object {
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun b(entry: Map.Entry<*, *>, state: LifecycleState) {
            (entry.key as (LifecycleState) -> Unit).invoke(state)
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun c(entry: Map.Entry<*, *>, state: Any, message: String?) {
            (entry.key as (Any, String?) -> Unit).invoke(state, message)
        }
    }
}

object LifecycleUtils {
    @JvmStatic
    fun c(listener: (LifecycleState) -> Unit, state: LifecycleState) = listener(state)
}
