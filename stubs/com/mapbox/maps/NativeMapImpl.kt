// Stands in for Mapbox's map SDK (renderer): the native map's handle, which runs the step it was given.
package com.mapbox.maps

class NativeMapImpl(private val step: Runnable) {
    companion object {
        @JvmStatic
        fun a(map: NativeMapImpl) = map.step.run()
    }
}
