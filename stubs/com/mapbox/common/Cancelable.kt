// Stands in for Mapbox's map SDK (renderer): a handle that stops a running task.
package com.mapbox.common

fun interface Cancelable {
    fun cancel()
}
