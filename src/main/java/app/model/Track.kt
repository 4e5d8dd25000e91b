/*
 * Serializable coordinate list with a coordinate system code; the version defaults to 1, not the 2
 * used by RawGpsTrack.
 */
package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The secondary constructor takes the coordinates first and always sets the version to 1.
 */
@Serializable
class Track(
    @SerialName("CordSys")
    var cordSys: Int = 0,
    @SerialName("Coordinates")
    var coordinates: MutableList<GeoPoint> = mutableListOf(),
    @SerialName("Version")
    var version: Int = 1
) {
    /**
     * 从坐标列表创建 Track 对象
     */
    constructor(
        coordinates: MutableList<GeoPoint>,
        cordSys: Int
    ) : this(cordSys, coordinates, 1)

}
