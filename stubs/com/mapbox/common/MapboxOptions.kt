// Stands in for Mapbox's map SDK (renderer): the process-wide access token.
package com.mapbox.common

object MapboxOptions {
    @JvmStatic
    var accessToken: String? = null
        @JvmName("putAccessToken") set

    @JvmStatic
    fun setAccessToken(token: String?) {
        accessToken = token
    }
}
