/*
 * Converts BoundaryCacheRecord to and from a kotlinx.serialization structure with five keys:
 * Version, FileName, Sha256, Size and CreatedAt. The descriptor, childSerializers, serialize and
 * deserialize share element indices 0 to 4 in that order, so any change to one must be matched in
 * all four. Decoding accepts the keys in any order and leaves out none of them as required. A
 * missing string becomes an empty string, and a missing Size or CreatedAt stays 0 because its
 * local variable starts at 0L.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.velvefen.data.mgr

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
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
import app.boundary.BoundaryCacheRecord

/**
 * A singleton, so every call shares one descriptor. BoundaryCacheMetadataSerializer uses this
 * object for each entry of its Records list.
 */
@OptIn(InternalSerializationApi::class)
object BoundaryCacheRecordSerializer : GeneratedSerializer<BoundaryCacheRecord> {
    /**
     * The element names are the keys that are written and read. Each decoded element sets its own
     * bit in seen: Version 1, FileName 2, Sha256 4, Size 8 and CreatedAt 0x10. For example, input
     * holding only Size 512 ends with seen 8, size 512, createdAt 0 and all three strings empty.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.velvefen.data.mgr.BoundaryCacheRecord") { element<String>("Version", isOptional = true); element<String>("FileName", isOptional = true); element<String>("Sha256", isOptional = true); element<Long>("Size", isOptional = true); element<Long>("CreatedAt", isOptional = true) }
    /**
     * Array positions match the descriptor indices: three String serializers for indices 0 to 2,
     * then two Long serializers for Size and CreatedAt.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer(), String.serializer(), Long.serializer(), Long.serializer())
    /**
     * All five elements are always encoded in index order, including empty strings and zero sizes
     * or times.
     */
    override fun serialize(encoder: Encoder, value: BoundaryCacheRecord) { encoder.encodeStructure(descriptor) { encodeStringElement(descriptor, 0, value.version); encodeStringElement(descriptor, 1, value.fileName); encodeStringElement(descriptor, 2, value.sha256); encodeLongElement(descriptor, 3, value.size); encodeLongElement(descriptor, 4, value.createdAt) } }
    // seen holds one bit per decoded element; the constructor fills in defaults for the unset ones
    override fun deserialize(decoder: Decoder): BoundaryCacheRecord { var seen = 0; var version: String? = null; var fileName: String? = null; var sha256: String? = null; var size: Long = 0L; var createdAt: Long = 0L; decoder.decodeStructure(descriptor) { while (true) { when (val index = decodeElementIndex(descriptor)) { CompositeDecoder.DECODE_DONE -> break; 0 -> { version = decodeStringElement(descriptor, 0); seen = seen or 1 }; 1 -> { fileName = decodeStringElement(descriptor, 1); seen = seen or 2 }; 2 -> { sha256 = decodeStringElement(descriptor, 2); seen = seen or 4 }; 3 -> { size = decodeLongElement(descriptor, 3); seen = seen or 8 }; 4 -> { createdAt = decodeLongElement(descriptor, 4); seen = seen or 0x10 }; else -> throw UnknownFieldException(index) } } }; return BoundaryCacheRecord(seen, version, fileName, sha256, size, createdAt) }

    // The decoded fields' constructor: an unset one takes the class default
    private fun BoundaryCacheRecord(seen: Int, version: String?, fileName: String?, sha256: String?, size: Long, createdAt: Long) = BoundaryCacheRecord(version ?: "", fileName ?: "", sha256 ?: "", size, createdAt)
}
