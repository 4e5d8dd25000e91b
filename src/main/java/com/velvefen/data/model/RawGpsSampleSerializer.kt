/*
 * Converts a GPS sample to and from a list of integers. The descriptor and the encoder both come
 * from a list-of-Long serializer, and decoding reads elements by index into a fixed buffer of
 * eight. The first four values are required. The last four are used only when all eight are
 * present.
 */
package com.velvefen.data.model

import app.model.RawGpsSample
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// Encodes a sample as a flat list of scaled longs: 4 required values, 4 more optional.
object RawGpsSampleSerializer : KSerializer<RawGpsSample> {
    private val delegate = ListSerializer(Long.serializer())
    override val descriptor: SerialDescriptor = delegate.descriptor

    override fun serialize(encoder: Encoder, value: RawGpsSample) =
        encoder.encodeSerializableValue(delegate, value.toLongs())

    override fun deserialize(decoder: Decoder): RawGpsSample {
        // Any index the input never sends stays zero.
        val values = longArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
        var size = 0
        decoder.beginStructure(descriptor).apply {
            while (true) {
                val i = decodeElementIndex(descriptor)
                if (i == CompositeDecoder.DECODE_DONE) break
                // Lists longer than eight values are rejected rather than cut short.
                if (i !in values.indices) throw SerializationException("Unknown RawGpsSample index $i")
                values[i] = decodeLongElement(descriptor, i)
                // Size is the highest index seen plus one, so a six-value list gives size 6.
                size = maxOf(size, i + 1)
            }
            endStructure(descriptor)
        }
        if (size < 4) throw SerializationException("RawGpsSample requires at least 4 values")
        // With five to seven values, slots 4 to 6 are read but ignored, and all four extras become
        // -1.0.
        val extended = size >= 8
        // For example, longitude 1234567890 gives 123.456789, and altitude 12345 gives 123.45.
        return RawGpsSample(
            longitude = values[0] / 1e7,
            latitude = values[1] / 1e7,
            altitude = values[2] / 100.0,
            time = values[3],
            accuracy = if (extended) values[4] / 100.0 else -1.0,
            speed = if (extended) values[5] / 100.0 else -1.0,
            bearing = if (extended) values[6] / 100.0 else -1.0,
            verticalAccuracy = if (extended) values[7] / 100.0 else -1.0,
        )
    }
}
