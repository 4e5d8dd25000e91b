/*
 * Hands out the UserStatsSerializer object as UserStats' KSerializer.
 */
package com.velvefen.data.model

import app.model.UserStats
import kotlinx.serialization.KSerializer

class UserStatsCompanion {
    fun serializer(): KSerializer<UserStats> = UserStatsSerializer
}
