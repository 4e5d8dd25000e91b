/*
 * Points the companion's serializer() lookup for BoundaryCacheMetadata at
 * BoundaryCacheMetadataSerializer.
 */
package com.velvefen.data.mgr

import kotlinx.serialization.KSerializer
import app.boundary.BoundaryCacheMetadata

@Suppress("unused")
fun BoundaryCacheMetadata.Companion.serializer(): KSerializer<BoundaryCacheMetadata> = BoundaryCacheMetadataSerializer
