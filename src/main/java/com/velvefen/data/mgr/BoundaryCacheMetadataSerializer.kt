/*
 * Converts BoundaryCacheMetadata to and from a kotlinx.serialization structure with two keys,
 * PackageId and Records, and hands each record to BoundaryCacheRecordSerializer. The descriptor,
 * childSerializers, serialize and deserialize all depend on the same element indices: 0 is
 * PackageId and 1 is Records. Adding or reordering an element therefore means changing all four
 * together. Decoding reads whatever keys the input holds, in any order. A missing PackageId
 * becomes an empty string and missing Records an empty list.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.velvefen.data.mgr

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import app.boundary.BoundaryCacheMetadata
import app.boundary.BoundaryCacheRecord

/**
 * A singleton, so every call shares one descriptor. During decoding, any element index other than
 * 0, 1 or DECODE_DONE makes deserialize throw UnknownFieldException.
 */
@OptIn(InternalSerializationApi::class)
object BoundaryCacheMetadataSerializer : GeneratedSerializer<BoundaryCacheMetadata> {
    /**
     * The element names are the keys that are written and read, so renaming one stops older stored
     * data from matching. For example, input holding only PackageId "p1" decodes to packageId "p1"
     * and an empty record list.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.velvefen.data.mgr.BoundaryCacheMetadata") { element<String>("PackageId", isOptional = true); element<List<BoundaryCacheRecord>>("Records", isOptional = true) }
    /**
     * Array positions follow the descriptor indices: position 0 is the PackageId string and
     * position 1 is the list of records.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), ListSerializer(BoundaryCacheRecordSerializer))
    /**
     * Both elements are always encoded, in index order, even when packageId is empty or records
     * has no entries.
     */
    override fun serialize(encoder: Encoder, value: BoundaryCacheMetadata) { encoder.encodeStructure(descriptor) { encodeStringElement(descriptor, 0, value.packageId); encodeSerializableElement(descriptor, 1, ListSerializer(BoundaryCacheRecordSerializer), value.records) } }
    // seen holds one bit per decoded element; the constructor fills in defaults for the unset ones
    override fun deserialize(decoder: Decoder): BoundaryCacheMetadata { var seen = 0; var packageId: String? = null; var records: List<BoundaryCacheRecord>? = null; decoder.decodeStructure(descriptor) { while (true) { when (val index = decodeElementIndex(descriptor)) { CompositeDecoder.DECODE_DONE -> break; 0 -> { packageId = decodeStringElement(descriptor, 0); seen = seen or 1 }; 1 -> { records = decodeSerializableElement(descriptor, 1, ListSerializer(BoundaryCacheRecordSerializer), records); seen = seen or 2 }; else -> throw UnknownFieldException(index) } } }; return BoundaryCacheMetadata(seen, packageId, records) }

    // The decoded fields' constructor: an unset one takes the class default
    private fun BoundaryCacheMetadata(seen: Int, packageId: String?, records: List<BoundaryCacheRecord>?) = BoundaryCacheMetadata(packageId ?: "", records ?: emptyList())
}
