/*
 * Lets callers reach OverlayTrailStorageSerializer through OverlayTrailStorage.serializer().
 */
package com.velvefen.data.mgr

import kotlinx.serialization.KSerializer
import app.boundary.OverlayTrailStorage

@Suppress("unused")
fun OverlayTrailStorage.Companion.serializer(): KSerializer<OverlayTrailStorage> = OverlayTrailStorageSerializer
