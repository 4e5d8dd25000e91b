/*
 * Reads and writes VisitedCity values with kotlinx.serialization across six optional elements:
 * four strings, a location list of doubles and a nullable FirstLitAt string. deserialize reads
 * elements in the order the decoder reports them and records bit 1 shl index for each. A private
 * helper then builds the VisitedCity, turning absent strings into empty ones and an absent list
 * into an empty list. Writing goes through VisitedCity's own serializer, and the descriptor,
 * childSerializers and deserialize share one index order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.velvefen.data.model

import app.model.VisitedCity
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

@OptIn(InternalSerializationApi::class)
object VisitedCitySerializer : GeneratedSerializer<VisitedCity> {
    /**
     * All six elements are optional, so absent keys raise no error. The names are the exact keys
     * matched, case included.
     */
    override val descriptor: SerialDescriptor =
            PluginGeneratedSerialDescriptor("com.velvefen.data.model.VisitedCity", this, 6).apply {
                addElement("Id", true)
                addElement("RegionId", true)
                addElement("BoundaryPackageId", true)
                addElement("Name", true)
                addElement("Loc", true)
                addElement("FirstLitAt", true)
            }

    override fun serialize(encoder: Encoder, value: VisitedCity) {
        VisitedCity.serializer().serialize(encoder, value)
    }

    /**
     * Element 4 takes the list serializer from VisitedCity's own table, and element 5 is wrapped
     * as nullable so an explicit null FirstLitAt is accepted.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val childSerializers = VisitedCity.getChildSerializers()
        return arrayOf(
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            childSerializers[4].value,
            StringSerializer.nullable
        )
    }

    override fun deserialize(decoder: Decoder): VisitedCity {
        val structure = decoder.beginStructure(descriptor)
        // Fetched once per call and indexed only for element 4.
        val childSerializers = VisitedCity.getChildSerializers()
        var id: String? = null
        var regionId: String? = null
        var boundaryPackageId: String? = null
        var name: String? = null
        var loc: List<Double>? = null
        // Null here means either no FirstLitAt key or an explicit null; both reach the helper as
        // null and stay null.
        var firstLitAt: String? = null
        // 每读到一个字段就置上对应位，供构造函数判断哪些字段缺省
        var bitMask = 0
        var reading = true

        while (reading) {
            // -1 ends the loop; any other index outside 0..5 raises UnknownFieldException.
            when (val index = structure.decodeElementIndex(descriptor)) {
                -1 -> reading = false
                0 -> {
                    id = structure.decodeStringElement(descriptor, 0)
                    bitMask = bitMask or 0x1
                }
                1 -> {
                    regionId = structure.decodeStringElement(descriptor, 1)
                    bitMask = bitMask or 0x2
                }
                2 -> {
                    boundaryPackageId = structure.decodeStringElement(descriptor, 2)
                    bitMask = bitMask or 0x4
                }
                3 -> {
                    name = structure.decodeStringElement(descriptor, 3)
                    bitMask = bitMask or 0x8
                }
                4 -> {
                    @Suppress("UNCHECKED_CAST")
                    loc = structure.decodeSerializableElement(
                        descriptor,
                        4,
                        childSerializers[4].value as KSerializer<List<Double>>,
                        loc
                    )
                    bitMask = bitMask or 0x10
                }
                5 -> {
                    // A nullable read, so a null in the input is stored without error and still
                    // sets bit 0x20.
                    firstLitAt = structure.decodeNullableSerializableElement(
                        descriptor,
                        5,
                        StringSerializer,
                        firstLitAt
                    )
                    bitMask = bitMask or 0x20
                }
                else -> throw UnknownFieldException(index)
            }
        }

        structure.endStructure(descriptor)
        // Example: input with only Name "Paris" and FirstLitAt null sets bits 0x8 and 0x20, giving
        // bitMask 0x28, and builds VisitedCity("", "", "", "Paris", emptyList(), null).
        return VisitedCity(
            bitMask,
            id,
            regionId,
            boundaryPackageId,
            name,
            loc,
            firstLitAt
        )
    }

    // VisitedCity's own child serializers, one per element, as the table the calls above index.
    private fun VisitedCity.Companion.getChildSerializers(): Array<Lazy<KSerializer<*>>> =
        (VisitedCity.serializer() as GeneratedSerializer<*>).childSerializers().map { lazyOf(it) }.toTypedArray()

    // The decoded fields' constructor: an absent field takes VisitedCity's default.
    private fun VisitedCity(seen: Int, id: String?, regionId: String?, boundaryPackageId: String?, name: String?, loc: List<Double>?, firstLitAt: String?) =
        VisitedCity(id ?: "", regionId ?: "", boundaryPackageId ?: "", name ?: "", loc ?: emptyList(), firstLitAt)
}
