/*
 * Hands out the UserSerializer object as User's KSerializer.
 */
package com.velvefen.data.model

import app.model.User
import kotlinx.serialization.KSerializer

class UserCompanion {
    fun serializer(): KSerializer<User> = UserSerializer
}
