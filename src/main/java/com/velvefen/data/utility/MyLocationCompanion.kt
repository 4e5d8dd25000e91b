package com.velvefen.data.utility

import kotlinx.serialization.KSerializer
import model.MyLocation

class MyLocationCompanion {
    /**
     * Always returns the single shared serializer object.
     */
    fun serializer(): KSerializer<MyLocation> {
        return MyLocationSerializer
    }
}
