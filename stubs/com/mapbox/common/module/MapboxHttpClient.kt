// Stands in for Mapbox's map SDK (renderer): its HTTP client, which only keeps whether it is online.
package com.mapbox.common.module

class MapboxHttpClient {
    var online = true

    companion object {
        /** The connection went offline (false) or online (true). */
        @JvmStatic
        fun a(client: MapboxHttpClient, status: Boolean) {
            client.online = status
        }
    }
}
