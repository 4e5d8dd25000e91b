package app.boundary

import app.model.Trail
import kotlinx.serialization.Serializable

/**
 * Defaults let a stored entry decode even when some fields are absent: visible, not selected as
 * overlay, orange colour.
 */
@Serializable
data class OverlayTrailStorage(
    val colorHex: String = "#FF9800",
    val isSelectedAsOverlay: Boolean = false,
    val isVisible: Boolean = true,
    val trail: Trail = Trail()
)
