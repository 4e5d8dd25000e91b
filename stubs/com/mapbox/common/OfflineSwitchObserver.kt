// Stands in for Mapbox's map SDK (renderer): the listener told when the SDK goes offline or online.
package com.mapbox.common

fun interface OfflineSwitchObserver {
    fun statusChanged(status: Boolean)
}
