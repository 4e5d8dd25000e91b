// Stands in for Mapbox's map SDK (renderer): the errors a renderer setup can report, and their listener.
package com.mapbox.maps.renderer

enum class RendererError { EGL_CONFIG_FAILED, SURFACE_FAILED, CONTEXT_FAILED }

fun interface RendererSetupErrorListener {
    fun onError(error: RendererError)
}
