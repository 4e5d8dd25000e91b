// Stands in for Mapbox's map SDK (renderer): the text form of a record's field.
package com.mapbox.bindgen

object RecordUtils {
    @JvmStatic
    fun fieldToString(value: Any?): String = value.toString()
}
