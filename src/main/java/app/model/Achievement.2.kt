/*
 * Holds one achievement's display fields, unlock flag and progress as currentValue toward
 * targetValue; every field has a default.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class Achievement(
    val id: String = "",
    val title: String = "",
    val subtitle: String = "",
    val iconName: String = "",
    val isUnlocked: Boolean = false,
    val targetValue: Int = 0,
    val currentValue: Int = 0,
    val unit: String = "",
) : java.io.Serializable
