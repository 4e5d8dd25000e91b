// Stands in for Mapbox's map SDK (renderer): the renderer, which keeps the last finished frame it
// was told of (nothing is drawn).
package com.mapbox.maps.renderer

import com.mapbox.maps.RenderFrameFinished

class MapboxRenderer {
    var lastFrame: RenderFrameFinished? = null

    companion object {
        @JvmStatic
        fun c(renderer: MapboxRenderer, frame: RenderFrameFinished) {
            renderer.lastFrame = frame
        }
    }
}
