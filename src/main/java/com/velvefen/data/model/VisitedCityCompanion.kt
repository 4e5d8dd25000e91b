/*
 * Hands out the VisitedCitySerializer object as VisitedCity's KSerializer.
 */
package com.velvefen.data.model

import app.model.VisitedCity
import kotlinx.serialization.KSerializer

class VisitedCityCompanion {
    fun serializer(): KSerializer<VisitedCity> = VisitedCitySerializer
}
