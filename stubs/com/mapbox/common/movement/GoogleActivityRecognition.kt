// Stands in for Mapbox's map SDK (renderer): activity recognition, which only keeps its last failure.
package com.mapbox.common.movement

class GoogleActivityRecognition {
    companion object {
        /** The tag and failure of the last failed request. */
        var lastFailure: Pair<String, Exception>? = null

        fun a(tag: String, e: Exception) {
            lastFailure = tag to e
        }
    }
}
