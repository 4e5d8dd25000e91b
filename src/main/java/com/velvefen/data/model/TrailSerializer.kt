/*
 * Decodes Trail records against a 39-element descriptor and hands encoding to Trail's own
 * serializer. For elements whose type needs a custom serializer, both childSerializers and
 * deserialize look up Trail's generated child serializers by element index, so those indices must
 * stay aligned with Trail's own layout. Decoding stores each value in a local and sets a presence
 * bit across two masks. A private factory then turns the locals and masks into a Trail and fills
 * gaps with defaults. Adding, removing or reordering an element means editing the descriptor, the
 * child array, the when branches and the factory together.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.velvefen.data.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder.Companion.DECODE_DONE
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import app.model.Trail
import app.model.GeoPoint
import app.model.PhotoPoint
import app.model.RawGpsSample
import java.util.UUID

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object `Trail$$serializer` : GeneratedSerializer<Trail> {
    /**
     * All 39 elements are optional, so a missing key is not an error. The names are the wire keys
     * and the positions are the indices the decode branches and masks use, from Id at 0 to Points
     * at 38.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.velvefen.data.model.Trail", this, 39).apply {
        addElement("Id", true)
        addElement("IId", true)
        addElement("Hash", true)
        addElement("Publish", true)
        addElement("User", true)
        addElement("Icon", true)
        addElement("UserId", true)
        addElement("OpenId", true)
        addElement("Title", true)
        addElement("Description", true)
        addElement("Type", true)
        addElement("Cover", true)
        addElement("MapCover", true)
        addElement("Rating", true)
        addElement("Difficult", true)
        addElement("Tags", true)
        addElement("Start", true)
        addElement("End", true)
        addElement("Distance", true)
        addElement("TotalTime", true)
        addElement("MoveTime", true)
        addElement("Calories", true)
        addElement("ElevGain", true)
        addElement("ElevLoss", true)
        addElement("MaxAlt", true)
        addElement("MinAlt", true)
        addElement("MaxSpeed", true)
        addElement("AvgSpeed", true)
        addElement("AvgPace", true)
        addElement("NavId", true)
        addElement("Src", true)
        addElement("StartGps", true)
        addElement("EndGps", true)
        addElement("CordSys", true)
        addElement("Coordinates", true)
        addElement("SrcCoordinates", true)
        addElement("Track", true)
        addElement("SrcTrack", true)
        addElement("Points", true)
    }

    override fun serialize(encoder: Encoder, value: Trail) {
        // Field writing is delegated to Trail's own serializer, so which fields get emitted, and in
        // what order, is decided there.
        Trail.serializer().serialize(encoder, value)
    }

    /**
     * Serializers per element, in descriptor order. Entries 15, 31, 32, 34, 35 and 38 are taken
     * from Trail's own table, so Tags, StartGps, EndGps, Coordinates, SrcCoordinates and Points
     * are handled as Trail's serializer handles them.
     */
    @Suppress("UNCHECKED_CAST")
    override fun childSerializers(): Array<KSerializer<*>> {
        // The helper rebuilds this table from Trail.serializer() on each call, and it throws
        // ClassCastException if that serializer is not a GeneratedSerializer.
        val customSerializers = Trail.`childSerializers$cached`()
        // NavId at 29 and Points at 38 are the only nullable entries, matching the two branches in
        // deserialize that use decodeNullableSerializableElement.
        return arrayOf<KSerializer<*>>(
            StringSerializer,
            IntSerializer,
            StringSerializer,
            IntSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            IntSerializer,
            StringSerializer,
            StringSerializer,
            IntSerializer,
            IntSerializer,
            customSerializers[15].value,
            StringSerializer,
            StringSerializer,
            DoubleSerializer,
            IntSerializer,
            IntSerializer,
            DoubleSerializer,
            DoubleSerializer,
            DoubleSerializer,
            DoubleSerializer,
            DoubleSerializer,
            DoubleSerializer,
            DoubleSerializer,
            DoubleSerializer,
            StringSerializer.nullable,
            IntSerializer,
            customSerializers[31].value,
            customSerializers[32].value,
            IntSerializer,
            customSerializers[34].value,
            customSerializers[35].value,
            StringSerializer,
            StringSerializer,
            (customSerializers[38].value as KSerializer<List<PhotoPoint>>).nullable
        )
    }

    /**
     * The table entries are cast without a runtime check, so an entry of the wrong type fails only
     * later, with a ClassCastException where the decoded value is used as the expected list.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): Trail {
        val input = decoder.beginStructure(descriptor)
        // Fetched once before the loop and shared by every custom-typed branch, so one decode
        // builds the table only once.
        val customSerializers = Trail.`childSerializers$cached`()
        // Presence bits: elements 0..31 in the first mask, elements 32..38 in the second.
        var mandatoryFields = 0
        // Bit k of this mask stands for element 32 + k: EndGps (32) sets bit 0, CordSys (33) sets
        // bit 1 and Points (38) sets bit 6.
        var i18nFields = 0
        var _Id: String? = null
        // Number locals start at 0 or 0.0 and the rest at null. The factory later swaps null for
        // defaults and uses the masks for Publish, Type and Src, where 0 alone would be ambiguous.
        var _IId = 0
        var _Hash: String? = null
        var _Publish = 0
        var _User: String? = null
        var _Icon: String? = null
        var _UserId: String? = null
        var _OpenId: String? = null
        var _Title: String? = null
        var _Description: String? = null
        var _Type = 0
        var _Cover: String? = null
        var _MapCover: String? = null
        var _Rating = 0
        var _Difficult = 0
        var _Tags: List<String>? = null
        var _Start: String? = null
        var _End: String? = null
        var _Distance = 0.0
        var _TotalTime = 0
        var _MoveTime = 0
        var _Calories = 0.0
        var _ElevGain = 0.0
        var _ElevLoss = 0.0
        var _MaxAlt = 0.0
        var _MinAlt = 0.0
        var _MaxSpeed = 0.0
        var _AvgSpeed = 0.0
        var _AvgPace = 0.0
        var _NavId: String? = null
        var _Src = 0
        var _StartGps: List<Double>? = null
        var _EndGps: List<Double>? = null
        var _CordSys = 0
        var _Coordinates: List<GeoPoint>? = null
        var _SrcCoordinates: List<RawGpsSample>? = null
        var _Track: String? = null
        var _SrcTrack: String? = null
        var _Points: List<PhotoPoint>? = null
        var loop = true
        // Elements may come in any order, and a key that repeats overwrites the earlier value; any
        // index outside 0..38 throws UnknownFieldException.
        while (loop) {
            when (val index = input.decodeElementIndex(descriptor)) {
                DECODE_DONE -> loop = false
                0 -> {
                    // A missing Id becomes an empty string in the factory; nothing here requires
                    // Id to be present.
                    _Id = input.decodeStringElement(descriptor, 0)
                    mandatoryFields = mandatoryFields or 1
                }
                1 -> {
                    _IId = input.decodeIntElement(descriptor, 1)
                    // Bit n of mandatoryFields marks element n; for example, IId (1) sets 1 shl 1
                    // = 2 and Publish (3) sets 8.
                    mandatoryFields = mandatoryFields or (1 shl 1)
                }
                2 -> {
                    // A missing Hash becomes a fresh random UUID string in the factory, so
                    // decoding the same Hash-less input twice gives two different hashes.
                    _Hash = input.decodeStringElement(descriptor, 2)
                    mandatoryFields = mandatoryFields or (1 shl 2)
                }
                3 -> {
                    // The factory reads bit 3: a Publish present as 0 stays 0, while a missing
                    // Publish becomes 2.
                    _Publish = input.decodeIntElement(descriptor, 3)
                    mandatoryFields = mandatoryFields or (1 shl 3)
                }
                4 -> {
                    _User = input.decodeStringElement(descriptor, 4)
                    mandatoryFields = mandatoryFields or (1 shl 4)
                }
                5 -> {
                    _Icon = input.decodeStringElement(descriptor, 5)
                    mandatoryFields = mandatoryFields or (1 shl 5)
                }
                6 -> {
                    _UserId = input.decodeStringElement(descriptor, 6)
                    mandatoryFields = mandatoryFields or (1 shl 6)
                }
                7 -> {
                    _OpenId = input.decodeStringElement(descriptor, 7)
                    mandatoryFields = mandatoryFields or (1 shl 7)
                }
                8 -> {
                    _Title = input.decodeStringElement(descriptor, 8)
                    mandatoryFields = mandatoryFields or (1 shl 8)
                }
                9 -> {
                    _Description = input.decodeStringElement(descriptor, 9)
                    mandatoryFields = mandatoryFields or (1 shl 9)
                }
                10 -> {
                    // Bit 10 decides Type in the same way: a decoded 0 is kept, and a missing Type
                    // becomes 1.
                    _Type = input.decodeIntElement(descriptor, 10)
                    mandatoryFields = mandatoryFields or (1 shl 10)
                }
                11 -> {
                    _Cover = input.decodeStringElement(descriptor, 11)
                    mandatoryFields = mandatoryFields or (1 shl 11)
                }
                12 -> {
                    _MapCover = input.decodeStringElement(descriptor, 12)
                    mandatoryFields = mandatoryFields or (1 shl 12)
                }
                13 -> {
                    _Rating = input.decodeIntElement(descriptor, 13)
                    mandatoryFields = mandatoryFields or (1 shl 13)
                }
                14 -> {
                    _Difficult = input.decodeIntElement(descriptor, 14)
                    mandatoryFields = mandatoryFields or (1 shl 14)
                }
                15 -> {
                    // The cast is unchecked. The entry at index 15 of the cached table has to
                    // really serialize List<String>.
                    _Tags = input.decodeSerializableElement(descriptor, 15, customSerializers[15].value as KSerializer<List<String>>, _Tags)
                    // The factory copies Tags into a new ArrayList, or creates an empty one when
                    // Tags is missing.
                    mandatoryFields = mandatoryFields or (1 shl 15)
                }
                16 -> {
                    _Start = input.decodeStringElement(descriptor, 16)
                    mandatoryFields = mandatoryFields or (1 shl 16)
                }
                17 -> {
                    _End = input.decodeStringElement(descriptor, 17)
                    mandatoryFields = mandatoryFields or (1 shl 17)
                }
                18 -> {
                    // Doubles and most ints have no presence check, so a missing Distance and a
                    // decoded 0.0 both give 0.0.
                    _Distance = input.decodeDoubleElement(descriptor, 18)
                    mandatoryFields = mandatoryFields or (1 shl 18)
                }
                19 -> {
                    _TotalTime = input.decodeIntElement(descriptor, 19)
                    mandatoryFields = mandatoryFields or (1 shl 19)
                }
                20 -> {
                    _MoveTime = input.decodeIntElement(descriptor, 20)
                    mandatoryFields = mandatoryFields or (1 shl 20)
                }
                21 -> {
                    _Calories = input.decodeDoubleElement(descriptor, 21)
                    mandatoryFields = mandatoryFields or (1 shl 21)
                }
                22 -> {
                    _ElevGain = input.decodeDoubleElement(descriptor, 22)
                    mandatoryFields = mandatoryFields or (1 shl 22)
                }
                23 -> {
                    _ElevLoss = input.decodeDoubleElement(descriptor, 23)
                    mandatoryFields = mandatoryFields or (1 shl 23)
                }
                24 -> {
                    _MaxAlt = input.decodeDoubleElement(descriptor, 24)
                    mandatoryFields = mandatoryFields or (1 shl 24)
                }
                25 -> {
                    _MinAlt = input.decodeDoubleElement(descriptor, 25)
                    mandatoryFields = mandatoryFields or (1 shl 25)
                }
                26 -> {
                    _MaxSpeed = input.decodeDoubleElement(descriptor, 26)
                    mandatoryFields = mandatoryFields or (1 shl 26)
                }
                27 -> {
                    _AvgSpeed = input.decodeDoubleElement(descriptor, 27)
                    mandatoryFields = mandatoryFields or (1 shl 27)
                }
                28 -> {
                    _AvgPace = input.decodeDoubleElement(descriptor, 28)
                    mandatoryFields = mandatoryFields or (1 shl 28)
                }
                29 -> {
                    // An explicit null is stored and still sets bit 29. The factory passes NavId
                    // through unchanged, so null means either absent or null in the input.
                    _NavId = input.decodeNullableSerializableElement(descriptor, 29, StringSerializer, _NavId)
                    mandatoryFields = mandatoryFields or (1 shl 29)
                }
                30 -> {
                    _Src = input.decodeIntElement(descriptor, 30)
                    // Bit 30 decides Src in the factory: when set, the decoded value is kept even
                    // if it is 0; when clear, Src becomes 1.
                    mandatoryFields = mandatoryFields or (1 shl 30)
                }
                31 -> {
                    _StartGps = input.decodeSerializableElement(descriptor, 31, customSerializers[31].value as KSerializer<List<Double>>, _StartGps)
                    // 1 shl 31 is the sign bit, so the mask turns negative once StartGps is read.
                    // The factory tests only bits 3, 10 and 30, so the sign changes nothing.
                    mandatoryFields = mandatoryFields or (1 shl 31)
                }
                32 -> {
                    _EndGps = input.decodeSerializableElement(descriptor, 32, customSerializers[32].value as KSerializer<List<Double>>, _EndGps)
                    // Bits move to the second mask here because on an Int, 1 shl 32 equals 1 shl
                    // 0, as only the low five bits of the shift count; that would collide with
                    // Id's bit.
                    i18nFields = i18nFields or (1 shl 0)
                }
                33 -> {
                    _CordSys = input.decodeIntElement(descriptor, 33)
                    i18nFields = i18nFields or (1 shl 1)
                }
                34 -> {
                    // Unlike Tags, StartGps and EndGps, the decoded Coordinates and SrcCoordinates
                    // lists are kept as they are; only a missing one is replaced by a new
                    // ArrayList.
                    _Coordinates = input.decodeSerializableElement(descriptor, 34, customSerializers[34].value as KSerializer<List<GeoPoint>>, _Coordinates)
                    i18nFields = i18nFields or (1 shl 2)
                }
                35 -> {
                    _SrcCoordinates = input.decodeSerializableElement(descriptor, 35, customSerializers[35].value as KSerializer<List<RawGpsSample>>, _SrcCoordinates)
                    i18nFields = i18nFields or (1 shl 3)
                }
                36 -> {
                    // Track and SrcTrack become empty strings when absent.
                    _Track = input.decodeStringElement(descriptor, 36)
                    i18nFields = i18nFields or (1 shl 4)
                }
                37 -> {
                    _SrcTrack = input.decodeStringElement(descriptor, 37)
                    i18nFields = i18nFields or (1 shl 5)
                }
                38 -> {
                    // Points is the one list the factory does not default, so an absent Points and
                    // an explicit null both leave it null in the Trail.
                    _Points = input.decodeNullableSerializableElement(descriptor, 38, customSerializers[38].value as KSerializer<List<PhotoPoint>>, _Points)
                    i18nFields = i18nFields or (1 shl 6)
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // endStructure must run after DECODE_DONE and before returning, so the enclosing decoder
        // can go on with what follows this record.
        input.endStructure(descriptor)
        // The masks come first, then the 39 locals in descriptor order, which is the parameter
        // order of the private factory below.
        return Trail(
            mandatoryFields, i18nFields,
            _Id, _IId, _Hash, _Publish, _User, _Icon, _UserId, _OpenId,
            _Title, _Description, _Type, _Cover, _MapCover, _Rating,
            _Difficult, _Tags, _Start, _End,
            _Distance, _TotalTime, _MoveTime, _Calories, _ElevGain, _ElevLoss,
            _MaxAlt, _MinAlt, _MaxSpeed, _AvgSpeed, _AvgPace,
            _NavId, _Src, _StartGps, _EndGps,
            _CordSys, _Coordinates, _SrcCoordinates, _Track, _SrcTrack, _Points
        )
    }

    // Trail's own child serializers, one per element, as the cached table the calls above index.
    private fun Trail.Companion.`childSerializers$cached`(): Array<Lazy<KSerializer<*>>> =
        (Trail.serializer() as GeneratedSerializer<*>).childSerializers().map { lazyOf(it) }.toTypedArray()

    // The decoded fields' constructor: an absent field takes Trail's default, and the masks tell an
    // absent field from one decoded as 0 or null where that default is not 0 (Hash, Publish, Type,
    // Src).
    private fun Trail(
        mandatoryFields: Int, i18nFields: Int,
        _Id: String?, _IId: Int, _Hash: String?, _Publish: Int, _User: String?, _Icon: String?, _UserId: String?, _OpenId: String?,
        _Title: String?, _Description: String?, _Type: Int, _Cover: String?, _MapCover: String?, _Rating: Int,
        _Difficult: Int, _Tags: List<String>?, _Start: String?, _End: String?,
        _Distance: Double, _TotalTime: Int, _MoveTime: Int, _Calories: Double, _ElevGain: Double, _ElevLoss: Double,
        _MaxAlt: Double, _MinAlt: Double, _MaxSpeed: Double, _AvgSpeed: Double, _AvgPace: Double,
        _NavId: String?, _Src: Int, _StartGps: List<Double>?, _EndGps: List<Double>?,
        _CordSys: Int, _Coordinates: List<GeoPoint>?, _SrcCoordinates: List<RawGpsSample>?, _Track: String?, _SrcTrack: String?, _Points: List<PhotoPoint>?
    ) = Trail(
            _Id ?: "", _IId, _Hash ?: UUID.randomUUID().toString(), if (mandatoryFields and (1 shl 3) != 0) _Publish else 2,
            _User ?: "", _Icon ?: "", _UserId ?: "", _OpenId ?: "",
            _Title ?: "", _Description ?: "", if (mandatoryFields and (1 shl 10) != 0) _Type else 1, _Cover ?: "", _MapCover ?: "", _Rating,
            _Difficult, ArrayList(_Tags ?: emptyList()), _Start ?: "", _End ?: "",
            _Distance, _TotalTime, _MoveTime, _Calories, _ElevGain, _ElevLoss,
            _MaxAlt, _MinAlt, _MaxSpeed, _AvgSpeed, _AvgPace,
            _NavId, if (mandatoryFields and (1 shl 30) != 0) _Src else 1, ArrayList(_StartGps ?: emptyList()), ArrayList(_EndGps ?: emptyList()),
            _CordSys, _Coordinates ?: ArrayList(), _SrcCoordinates ?: ArrayList(), _Track ?: "", _SrcTrack ?: "", _Points
    )
}

// The name OverlayTrailStorageSerializer uses for this serializer.
typealias TrailSerializer = `Trail$$serializer`
