/*
 * Serializable overlay settings for one trail. SerialName fixes the JSON keys, and absent fields
 * take the defaults shown.
 */
package app.boundary

import app.model.Trail
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OverlayTrailStorage(
    @SerialName("ColorHex")
    val colorHex: String = "#FF9800",
    @SerialName("IsSelectedAsOverlay")
    val isSelectedAsOverlay: Boolean = false,
    @SerialName("IsVisible")
    val isVisible: Boolean = true,
    @SerialName("Trail")
    val trail: Trail = Trail()
)
