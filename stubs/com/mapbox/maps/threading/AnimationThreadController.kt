// Stands in for Mapbox's map SDK (renderer): the thread camera animators run on, which here is the
// main thread.
package com.mapbox.maps.threading

import android.os.Handler
import android.os.Looper

object AnimationThreadController {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun postOnAnimatorThread(block: () -> Any?) {
        handler.post { block() }
    }

    @JvmStatic
    fun postOnMainThread(block: () -> Any?) {
        handler.post { block() }
    }
}
