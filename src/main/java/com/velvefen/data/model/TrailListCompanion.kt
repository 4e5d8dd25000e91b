/*
 * Returns the hand-written Traillist$$serializer for TrailList from serializer().
 */
package com.velvefen.data.model

import kotlinx.serialization.KSerializer
import app.model.TrailList

object `Traillist$Companion` {
    fun serializer(): KSerializer<TrailList> = `Traillist$$serializer`
}
