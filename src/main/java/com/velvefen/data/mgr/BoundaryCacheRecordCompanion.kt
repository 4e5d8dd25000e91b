/*
 * Points the companion's serializer() lookup for BoundaryCacheRecord at
 * BoundaryCacheRecordSerializer.
 */
package com.velvefen.data.mgr

import kotlinx.serialization.KSerializer
import app.boundary.BoundaryCacheRecord

@Suppress("unused")
fun BoundaryCacheRecord.Companion.serializer(): KSerializer<BoundaryCacheRecord> = BoundaryCacheRecordSerializer
