/*
 * Serializes MyLocation as a seven-element structure in the kotlinx.serialization
 * generated-serializer form, with the descriptor, childSerializers and the decode loop sharing one
 * element order: time, latitude, longitude, altitude, speed, horizontalAccuracy, verticalAccuracy.
 * Decoding accepts elements in any order and records each one read in a bit mask handed to the
 * MyLocation constructor, while encoding passes field writing to MyLocation.writeSelf. The
 * file-level suppression permits references to internal kotlinx.serialization members such as
 * PluginGeneratedSerialDescriptor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.velvefen.data.utility

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.FloatSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import location.MyLocation

@OptIn(InternalSerializationApi::class)
object MyLocationSerializer : GeneratedSerializer<MyLocation> {
    /**
     * The indexes assigned here are the ones decodeElementIndex returns and deserialize matches
     * on, so adding or reordering an element needs the same change in childSerializers and
     * deserialize.
     */
    override val descriptor: SerialDescriptor = run {
        val serialDesc = PluginGeneratedSerialDescriptor(
            "com.velvefen.data.utility.MyLocation",
            this, 7
        )
        // The second argument false marks each element as not optional.
        serialDesc.addElement("time", false)
        serialDesc.addElement("latitude", false)
        serialDesc.addElement("longitude", false)
        serialDesc.addElement("altitude", false)
        serialDesc.addElement("speed", false)
        serialDesc.addElement("horizontalAccuracy", false)
        serialDesc.addElement("verticalAccuracy", false)
        serialDesc
    }

    /**
     * Serializers in element order: index 0 is Long, 1 to 3 are Double and 4 to 6 are Float,
     * matching the decode calls below.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            LongSerializer,
            DoubleSerializer,
            DoubleSerializer,
            DoubleSerializer,
            FloatSerializer,
            FloatSerializer,
            FloatSerializer
        )
    }

    override fun deserialize(decoder: Decoder): MyLocation {
        val desc = descriptor
        val dec = decoder.beginStructure(desc)

        // Bit i is set when element i is read; for example, input holding only time and longitude
        // gives 1 or 4 = 5, and unread fields keep the zero defaults below.
        var set = 0
        var time = 0L
        var latitude = 0.0
        var longitude = 0.0
        var altitude = 0.0
        var speed = 0.0f
        var horizontalAccuracy = 0.0f
        var verticalAccuracy = 0.0f

        var cont = true
        while (cont) {
            // Each pass reads the one element the decoder reports, so input order does not matter,
            // and a repeated key overwrites the earlier value and sets the same bit again.
            when (val index = dec.decodeElementIndex(desc)) {
                CompositeDecoder.DECODE_DONE -> cont = false
                0 -> {
                    time = dec.decodeLongElement(desc, 0)
                    set = set or 1
                }
                1 -> {
                    latitude = dec.decodeDoubleElement(desc, 1)
                    set = set or 2
                }
                2 -> {
                    longitude = dec.decodeDoubleElement(desc, 2)
                    set = set or 4
                }
                3 -> {
                    altitude = dec.decodeDoubleElement(desc, 3)
                    set = set or 8
                }
                4 -> {
                    speed = dec.decodeFloatElement(desc, 4)
                    set = set or 16
                }
                5 -> {
                    horizontalAccuracy = dec.decodeFloatElement(desc, 5)
                    set = set or 32
                }
                6 -> {
                    verticalAccuracy = dec.decodeFloatElement(desc, 6)
                    set = set or 64
                }
                else -> throw UnknownFieldException(index)
            }
        }

        // Called after DECODE_DONE so the decoder can close the structure it opened with
        // beginStructure.
        dec.endStructure(desc)
        // The mask goes first, ahead of the seven values in descriptor order.
        return MyLocation(set, time, latitude, longitude, altitude, speed, horizontalAccuracy, verticalAccuracy)
    }

    /**
     * Which fields are written, and in what order, is decided by MyLocation.writeSelf, which gets
     * the same descriptor so its indexes line up with deserialize.
     */
    override fun serialize(encoder: Encoder, value: MyLocation) {
        val desc = descriptor
        val comp = encoder.beginStructure(desc)
        MyLocation.writeSelf(value, comp, desc)
        comp.endStructure(desc)
    }
}
