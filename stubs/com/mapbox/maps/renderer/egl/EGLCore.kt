// Stands in for Mapbox's map SDK (renderer): keeps the renderer errors seen and the listeners to tell.
package com.mapbox.maps.renderer.egl

import com.mapbox.maps.renderer.RendererError
import com.mapbox.maps.renderer.RendererSetupErrorListener
import java.util.LinkedList

class EGLCore {
    companion object {
        @JvmStatic
        fun a(errors: HashSet<RendererError>, error: RendererError) {
            errors.add(error)
        }

        @JvmStatic
        fun b(listeners: LinkedList<RendererSetupErrorListener>, listener: RendererSetupErrorListener) {
            listeners.add(listener)
        }
    }
}
