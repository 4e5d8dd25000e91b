/*
 * Converts a GeoPoint to and from a flat list of longs. Writing passes the point's toLongList()
 * result to the standard list-of-long serializer. Reading opens the same list descriptor, takes
 * entries by position and builds a GeoPoint from them.
 */
package com.velvefen.data.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.listSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import app.model.GeoPoint

// A coordinate is stored as a list of longs: latitude and longitude scaled by 1e7, altitude by 100.
object TrailCoordinateSerializer : KSerializer<GeoPoint> {
    @OptIn(ExperimentalSerializationApi::class)
    override val descriptor: SerialDescriptor = listSerialDescriptor(Long.serializer().descriptor)

    override fun serialize(encoder: Encoder, value: GeoPoint) {
        val list = value.toLongList()
        encoder.encodeSerializableValue(ListSerializer(Long.serializer()), list)
    }

    /**
     * Positions 0 to 3 hold latitude, longitude, altitude and timestamp. A position missing from a
     * shorter list stays 0, and a fifth entry throws SerializationException. The -1 case is the
     * decoder's end-of-structure index, after which endStructure must run.
     */
    override fun deserialize(decoder: Decoder): GeoPoint {
        val input = decoder.beginStructure(descriptor)
        var lat = 0L
        var lon = 0L
        var altitude = 0L
        var timestamp = 0L

        loop@ while (true) {
            when (val index = input.decodeElementIndex(descriptor)) {
                -1 -> break@loop
                0 -> lat = input.decodeLongElement(descriptor, index)
                1 -> lon = input.decodeLongElement(descriptor, index)
                2 -> altitude = input.decodeLongElement(descriptor, index)
                3 -> timestamp = input.decodeLongElement(descriptor, index)
                else -> throw SerializationException("Unknown index $index")
            }
        }

        input.endStructure(descriptor)

        // Example: stored 473000000, 85000000 and 12345 give latitude 47.3, longitude 8.5 and
        // altitude 123.45, and the timestamp is kept unscaled.
        return GeoPoint(
            latitude = lat / 1e7,
            longitude = lon / 1e7,
            altitude = altitude / 1e2,
            timestamp = timestamp
        )
    }
}
