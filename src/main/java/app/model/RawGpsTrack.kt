/*
 * Serializable list of raw GPS samples with a coordinate system code; the version defaults to 2.
 */
package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class RawGpsTrack(
    @SerialName("CordSys")
    var cordSys: Int = 0,
    @SerialName("Coordinates")
    var samples: MutableList<RawGpsSample> = mutableListOf(),
    @SerialName("Version")
    var version: Int = 2
) {
    /**
     * Takes the samples first and always sets the version to 2.
     */
    constructor(samples: MutableList<RawGpsSample>, cordSys: Int) : this(cordSys, samples, 2)
}
