// Stands in for Mapbox's map SDK (renderer): the empty value of a result that carries none.
package com.mapbox.bindgen

class None private constructor() {
    companion object {
        @JvmStatic
        val instance = None()
    }
}
