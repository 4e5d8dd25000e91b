/*
 * Exposes the hand-written Trail$$serializer through this object's serializer() function.
 */
package com.velvefen.data.model

import kotlinx.serialization.KSerializer
import app.model.Trail

object `Trail$Companion` {
    fun serializer(): KSerializer<Trail> = `Trail$$serializer`
}
