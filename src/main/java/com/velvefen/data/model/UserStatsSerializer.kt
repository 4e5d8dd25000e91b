/*
 * Reads and writes UserStats values with kotlinx.serialization across eight optional elements.
 * deserialize loops over the indices the decoder reports, stores each value and sets bit 1 shl
 * index in a mask. It then hands the decoded values to a private helper that replaces a missing
 * title with an empty string. Writing goes through UserStats' own serializer, and the descriptor
 * and childSerializers must list the elements in the index order deserialize uses.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.velvefen.data.model

import app.model.UserStats
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

@OptIn(InternalSerializationApi::class)
object UserStatsSerializer : GeneratedSerializer<UserStats> {
    /**
     * Every element is optional, so any subset of the eight keys decodes. The names are the exact
     * input keys, case included.
     */
    override val descriptor: SerialDescriptor =
            PluginGeneratedSerialDescriptor("com.velvefen.data.model.UserStats", this, 8).apply {
                addElement("Distance", true)
                addElement("ElevGain", true)
                addElement("MaxElev", true)
                addElement("MaxElevTitle", true)
                addElement("ActivityCount", true)
                addElement("CityCount", true)
                addElement("ElevRankPct", true)
                addElement("AltRankPct", true)
            }

    override fun serialize(encoder: Encoder, value: UserStats) {
        UserStats.serializer().serialize(encoder, value)
    }

    /**
     * Slot order matches the descriptor: doubles at 0, 6 and 7, the title string at 3, and ints
     * elsewhere.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            DoubleSerializer,
            IntSerializer,
            IntSerializer,
            StringSerializer,
            IntSerializer,
            IntSerializer,
            DoubleSerializer,
            DoubleSerializer
        )
    }

    /**
     * Keys may come in any order, and a repeated key keeps its last value. -1 ends the loop, while
     * any index above 7 raises UnknownFieldException.
     */
    override fun deserialize(decoder: Decoder): UserStats {
        val structure = decoder.beginStructure(descriptor)
        var distance = 0.0
        var elevGain = 0
        var maxElev = 0
        // Stays null when MaxElevTitle is absent; the helper maps that to an empty string.
        var maxElevTitle: String? = null
        var activityCount = 0
        var cityCount = 0
        var elevRankPct = 0.0
        var altRankPct = 0.0
        // 每读到一个字段就置上对应位，供构造函数判断哪些字段缺省
        var bitMask = 0
        var reading = true

        while (reading) {
            when (val index = structure.decodeElementIndex(descriptor)) {
                -1 -> reading = false
                0 -> {
                    distance = structure.decodeDoubleElement(descriptor, 0)
                    bitMask = bitMask or 0x1
                }
                1 -> {
                    elevGain = structure.decodeIntElement(descriptor, 1)
                    bitMask = bitMask or 0x2
                }
                2 -> {
                    maxElev = structure.decodeIntElement(descriptor, 2)
                    bitMask = bitMask or 0x4
                }
                3 -> {
                    maxElevTitle = structure.decodeStringElement(descriptor, 3)
                    bitMask = bitMask or 0x8
                }
                4 -> {
                    activityCount = structure.decodeIntElement(descriptor, 4)
                    bitMask = bitMask or 0x10
                }
                5 -> {
                    cityCount = structure.decodeIntElement(descriptor, 5)
                    bitMask = bitMask or 0x20
                }
                6 -> {
                    elevRankPct = structure.decodeDoubleElement(descriptor, 6)
                    bitMask = bitMask or 0x40
                }
                7 -> {
                    altRankPct = structure.decodeDoubleElement(descriptor, 7)
                    bitMask = bitMask or 0x80
                }
                else -> throw UnknownFieldException(index)
            }
        }

        // Ends the structure opened before the loop, once the decoder has reported -1.
        structure.endStructure(descriptor)
        // Example: input holding only Distance 12.5 and CityCount 3 sets bits 0x1 and 0x20, giving
        // bitMask 0x21, and yields UserStats(12.5, 0, 0, "", 0, 3, 0.0, 0.0).
        return UserStats(
            bitMask,
            distance,
            elevGain,
            maxElev,
            maxElevTitle,
            activityCount,
            cityCount,
            elevRankPct,
            altRankPct
        )
    }

    // The decoded fields' constructor: the zeros are UserStats' defaults, and a missing title
    // takes its default too.
    private fun UserStats(seen: Int, distance: Double, elevGain: Int, maxElev: Int, maxElevTitle: String?, activityCount: Int, cityCount: Int, elevRankPct: Double, altRankPct: Double) =
        UserStats(distance, elevGain, maxElev, maxElevTitle ?: "", activityCount, cityCount, elevRankPct, altRankPct)
}
