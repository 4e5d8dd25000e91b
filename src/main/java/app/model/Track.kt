package app.model

import kotlinx.serialization.Serializable

@Serializable
class Track(
    var cordSys: Int = 0,
    var coordinates: MutableList<GeoPoint> = mutableListOf(),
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
