/*
 * Builds OfflineTrailMeta from a Trail and exposes the hand-written serializer through the
 * companion. The serializer is kept in OfflineTrailMetaSerializer.
 */
package com.velvefen.data.mgr

import kotlinx.serialization.KSerializer
import app.boundary.OfflineTrailMeta
import app.model.Trail

/**
 * Copies the trail's summary fields directly. coverUrl takes trail.hash when hasNoId() is true and
 * thumbnailUrl otherwise. trailId and downloadedAt come from the caller, not from the trail.
 */
@Suppress("unused")
fun OfflineTrailMeta.Companion.fromTrail(trailId: String, trail: Trail, downloadedAt: Long) = OfflineTrailMeta(
    trailId = trailId,
    title = trail.title,
    distance = trail.distance,
    elevationGain = trail.elevationGain,
    startTime = trail.startTime,
    totalTime = trail.totalTime,
    moveTime = trail.moveTime,
    difficulty = trail.difficulty,
    rating = trail.rating,
    coverUrl = if (trail.hasNoId()) trail.hash else trail.thumbnailUrl,
    downloadedAt = downloadedAt
)

/**
 * Lets callers reach OfflineTrailMetaSerializer through OfflineTrailMeta.serializer().
 */
@Suppress("unused")
fun OfflineTrailMeta.Companion.serializer(): KSerializer<OfflineTrailMeta> = OfflineTrailMetaSerializer
