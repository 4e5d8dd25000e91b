// Stands in for Mapbox's map SDK (renderer): where camera animators run. Both threads are the main
// thread here; the given action is posted to it.
package com.mapbox.maps.threading

import android.os.Handler
import android.os.Looper

object AnimationThreadController {
    private val handler = Handler(Looper.getMainLooper())

    fun postOnMainThread(action: () -> Any?) {
        handler.post { action() }
    }

    fun postOnAnimatorThread(action: () -> Any?) {
        handler.post { action() }
    }
}
