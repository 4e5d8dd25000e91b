/*
 * Decodes TrailList records field by field against a nine-element descriptor, while encoding goes
 * to TrailList's own serializer. Decoding records in a bit mask which indices appeared, then a
 * private factory turns the collected values into a TrailList and fills gaps with defaults. The
 * descriptor, the child serializer array and the index branches must list the same fields in the
 * same order, so adding or moving a field means changing all three.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.velvefen.data.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder.Companion.DECODE_DONE
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import app.model.TrailList

@OptIn(InternalSerializationApi::class)
object `Traillist$$serializer` : GeneratedSerializer<TrailList> {
    /**
     * All nine elements are optional, so a missing key is not an error; the names are the wire
     * keys and their positions are the indices decoded below.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.velvefen.data.model.Traillist", this, 9).apply {
        addElement("Id", true)
        addElement("Title", true)
        addElement("Cover", true)
        addElement("Description", true)
        addElement("Privacy", true)
        addElement("Count", true)
        addElement("UserId", true)
        addElement("User", true)
        addElement("Icon", true)
    }

    override fun serialize(encoder: Encoder, value: TrailList) {
        // TrailList's own serializer decides which fields are written.
        TrailList.serializer().serialize(encoder, value)
    }

    /**
     * One serializer per element in descriptor order: Privacy and Count are ints and the other
     * seven are strings, so this array must track any change to the descriptor.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            IntSerializer,
            IntSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer
        )
    }

    override fun deserialize(decoder: Decoder): TrailList {
        val input = decoder.beginStructure(descriptor)
        // Bit n is set when element n was read; for example, reading only Title and Privacy leaves
        // 2 or 16 = 18.
        var bitMask = 0
        var _Id: String? = null
        var _Title: String? = null
        var _Cover: String? = null
        var _Description: String? = null
        // Ints start at 0 and strings at null, so the factory can tell an absent string by null
        // and an absent Privacy by its mask bit.
        var _Privacy = 0
        var _Count = 0
        var _UserId: String? = null
        var _User: String? = null
        var _Icon: String? = null

        // Elements may arrive in any order and may repeat, in which case the later value
        // overwrites the earlier one; any index outside 0..8 throws UnknownFieldException.
        var loop = true
        while (loop) {
            when (val index = input.decodeElementIndex(descriptor)) {
                DECODE_DONE -> loop = false
                0 -> {
                    _Id = input.decodeStringElement(descriptor, 0)
                    bitMask = bitMask or 1
                }
                1 -> {
                    _Title = input.decodeStringElement(descriptor, 1)
                    bitMask = bitMask or 2
                }
                2 -> {
                    _Cover = input.decodeStringElement(descriptor, 2)
                    bitMask = bitMask or 4
                }
                3 -> {
                    _Description = input.decodeStringElement(descriptor, 3)
                    bitMask = bitMask or 8
                }
                4 -> {
                    _Privacy = input.decodeIntElement(descriptor, 4)
                    bitMask = bitMask or 16
                }
                5 -> {
                    _Count = input.decodeIntElement(descriptor, 5)
                    bitMask = bitMask or 32
                }
                6 -> {
                    _UserId = input.decodeStringElement(descriptor, 6)
                    bitMask = bitMask or 64
                }
                7 -> {
                    _User = input.decodeStringElement(descriptor, 7)
                    bitMask = bitMask or 128
                }
                8 -> {
                    _Icon = input.decodeStringElement(descriptor, 8)
                    bitMask = bitMask or 256
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // endStructure must follow the end-of-structure index and come before returning, so the
        // enclosing decoder can go on after this record.
        input.endStructure(descriptor)
        // Only bit 16 matters to the factory: a Privacy read as 0 stays 0, a missing Privacy
        // becomes 2, and a missing Count is simply 0.
        return TrailList(bitMask, _Id, _Title, _Cover, _Description, _Privacy, _Count, _UserId, _User, _Icon)
    }

    // The decoded fields' constructor: absent fields take TrailList's defaults (privacy 2, the rest
    // empty or 0).
    private fun TrailList(seen: Int, id: String?, title: String?, cover: String?, description: String?, privacy: Int, count: Int, userId: String?, user: String?, icon: String?) =
        TrailList(id ?: "", title ?: "", cover ?: "", description ?: "", if (seen and 16 != 0) privacy else 2, count, userId ?: "", user ?: "", icon ?: "")
}
