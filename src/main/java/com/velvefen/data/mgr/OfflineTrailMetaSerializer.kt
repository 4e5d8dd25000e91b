/*
 * Converts OfflineTrailMeta to and from a kotlinx.serialization structure with eleven keys. Unlike
 * the other serializers in this package, these keys are written in lower camel case. The
 * descriptor, childSerializers, serialize and deserialize all index the elements 0 to 10 in the
 * same order: trailId, title, distance, elevationGain, startTime, totalTime, moveTime, difficulty,
 * rating, coverUrl, downloadedAt. Any added or moved element has to be changed in all four places.
 * Decoding accepts keys in any order; missing strings become empty and missing numbers stay 0.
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
import app.boundary.OfflineTrailMeta

/**
 * A singleton, so every call shares one descriptor. During decoding, any element index outside 0
 * to 10 other than DECODE_DONE throws UnknownFieldException.
 */
@OptIn(InternalSerializationApi::class)
object OfflineTrailMetaSerializer : GeneratedSerializer<OfflineTrailMeta> {
    /**
     * The element names are the stored keys, so renaming one makes older saved metadata decode
     * that field as its default. Each decoded element sets the bit equal to 1 shifted left by its
     * index, from 1 for trailId up to 0x400 for downloadedAt. For example, input holding only
     * trailId and rating ends with seen 0x101, title, startTime and coverUrl empty, and distance,
     * elevationGain and the times 0. The numeric defaults come from the local variables' starting
     * values, because the helper passes them through unchanged.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.velvefen.data.mgr.OfflineTrailMeta") { element<String>("trailId", isOptional = true); element<String>("title", isOptional = true); element<Double>("distance", isOptional = true); element<Double>("elevationGain", isOptional = true); element<String>("startTime", isOptional = true); element<Int>("totalTime", isOptional = true); element<Int>("moveTime", isOptional = true); element<Int>("difficulty", isOptional = true); element<Int>("rating", isOptional = true); element<String>("coverUrl", isOptional = true); element<Long>("downloadedAt", isOptional = true) }
    /**
     * Array positions must follow the descriptor: two String, two Double, one String, four Int,
     * one String and one Long serializer.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer(), Double.serializer(), Double.serializer(), String.serializer(), Int.serializer(), Int.serializer(), Int.serializer(), Int.serializer(), String.serializer(), Long.serializer())
    /**
     * All eleven elements are always encoded in index order. An OfflineTrailMeta built by
     * fromTrail round-trips with its coverUrl as chosen there.
     */
    override fun serialize(encoder: Encoder, value: OfflineTrailMeta) { encoder.encodeStructure(descriptor) { encodeStringElement(descriptor, 0, value.trailId); encodeStringElement(descriptor, 1, value.title); encodeDoubleElement(descriptor, 2, value.distance); encodeDoubleElement(descriptor, 3, value.elevationGain); encodeStringElement(descriptor, 4, value.startTime); encodeIntElement(descriptor, 5, value.totalTime); encodeIntElement(descriptor, 6, value.moveTime); encodeIntElement(descriptor, 7, value.difficulty); encodeIntElement(descriptor, 8, value.rating); encodeStringElement(descriptor, 9, value.coverUrl); encodeLongElement(descriptor, 10, value.downloadedAt) } }
    // seen holds one bit per decoded element; the constructor fills in defaults for the unset ones
    override fun deserialize(decoder: Decoder): OfflineTrailMeta { var seen = 0; var trailId: String? = null; var title: String? = null; var distance: Double = 0.0; var elevationGain: Double = 0.0; var startTime: String? = null; var totalTime: Int = 0; var moveTime: Int = 0; var difficulty: Int = 0; var rating: Int = 0; var coverUrl: String? = null; var downloadedAt: Long = 0L; decoder.decodeStructure(descriptor) { while (true) { when (val index = decodeElementIndex(descriptor)) { CompositeDecoder.DECODE_DONE -> break; 0 -> { trailId = decodeStringElement(descriptor, 0); seen = seen or 1 }; 1 -> { title = decodeStringElement(descriptor, 1); seen = seen or 2 }; 2 -> { distance = decodeDoubleElement(descriptor, 2); seen = seen or 4 }; 3 -> { elevationGain = decodeDoubleElement(descriptor, 3); seen = seen or 8 }; 4 -> { startTime = decodeStringElement(descriptor, 4); seen = seen or 0x10 }; 5 -> { totalTime = decodeIntElement(descriptor, 5); seen = seen or 0x20 }; 6 -> { moveTime = decodeIntElement(descriptor, 6); seen = seen or 0x40 }; 7 -> { difficulty = decodeIntElement(descriptor, 7); seen = seen or 0x80 }; 8 -> { rating = decodeIntElement(descriptor, 8); seen = seen or 0x100 }; 9 -> { coverUrl = decodeStringElement(descriptor, 9); seen = seen or 0x200 }; 10 -> { downloadedAt = decodeLongElement(descriptor, 10); seen = seen or 0x400 }; else -> throw UnknownFieldException(index) } } }; return OfflineTrailMeta(seen, trailId, title, distance, elevationGain, startTime, totalTime, moveTime, difficulty, rating, coverUrl, downloadedAt) }

    // The decoded fields' constructor: an unset one takes the class default
    private fun OfflineTrailMeta(seen: Int, trailId: String?, title: String?, distance: Double, elevationGain: Double, startTime: String?, totalTime: Int, moveTime: Int, difficulty: Int, rating: Int, coverUrl: String?, downloadedAt: Long) = OfflineTrailMeta(trailId ?: "", title ?: "", distance, elevationGain, startTime ?: "", totalTime, moveTime, difficulty, rating, coverUrl ?: "", downloadedAt)
}
