package app.model

import kotlinx.serialization.Serializable

@Serializable
class RawGpsTrack(
    var cordSys: Int = 0,
    var samples: MutableList<RawGpsSample> = mutableListOf(),
    var version: Int = 2
) {
    /**
     * Secondary constructor fixes version at 2 and takes samples before cordSys.
     */
    constructor(samples: MutableList<RawGpsSample>, cordSys: Int) : this(cordSys, samples, 2)
}
