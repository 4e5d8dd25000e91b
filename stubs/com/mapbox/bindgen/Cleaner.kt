// Stands in for Mapbox's map SDK (bindgen): the cleaner that frees the native side of collected
// objects. Nothing native stands behind the stand-in, so a pass only counts itself.
package com.mapbox.bindgen

object Cleaner {
    @Volatile
    var passes = 0
        private set

    /** One cleaning pass. */
    @JvmStatic
    fun a() {
        passes++
    }
}
