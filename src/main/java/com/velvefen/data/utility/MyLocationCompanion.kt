/*
 * Exposes MyLocationSerializer as the serializer for MyLocation through serializer().
 */
package com.velvefen.data.utility

import kotlinx.serialization.KSerializer
import location.MyLocation

class MyLocationCompanion {
    fun serializer(): KSerializer<MyLocation> {
        return MyLocationSerializer
    }
}
