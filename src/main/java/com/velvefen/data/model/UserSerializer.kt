/*
 * Reads and writes User values with kotlinx.serialization across 19 optional elements. The
 * descriptor fixes each element's index, childSerializers gives the serializer for each index, and
 * deserialize walks the indices the decoder reports. For each one it stores the value and sets bit
 * 1 shl index in a mask. After the loop, a private helper builds the User, filling absent strings
 * and the list with empty values and writing isOnline only when its bit is set. Writing goes
 * through User's own serializer, and all three members must keep the same index order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.velvefen.data.model

import app.model.User
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

@OptIn(InternalSerializationApi::class)
object UserSerializer : GeneratedSerializer<User> {
    /**
     * Built with this object, so the descriptor can take each element's descriptor from
     * childSerializers. Every element is marked optional, so a missing key raises no error and
     * leaves the local starting value. The names are the exact keys formats match, case included:
     * "Id" and "gender" must stay as written.
     */
    override val descriptor: SerialDescriptor =
            PluginGeneratedSerialDescriptor("com.velvefen.data.model.User", this, 19).apply {
                addElement("Id", true)
                addElement("OpenId", true)
                addElement("Session", true)
                addElement("Name", true)
                addElement("gender", true)
                addElement("Icon", true)
                addElement("Platform", true)
                addElement("Priority", true)
                addElement("FansCnt", true)
                addElement("FollowerCnt", true)
                addElement("CmtCnt", true)
                addElement("TrailCnt", true)
                addElement("Distance", true)
                addElement("birthday", true)
                addElement("Intro", true)
                addElement("cover", true)
                addElement("FavTypes", true)
                addElement("isFollow", true)
                addElement("isOnline", true)
            }

    override fun serialize(encoder: Encoder, value: User) {
        // Field writing is handed to User's own serializer, whose element names and order are
        // those declared above.
        User.serializer().serialize(encoder, value)
    }

    /**
     * Slot i must hold the serializer that deserialize uses for element i: a Double at 12, a
     * Boolean at 18, the list serializer at 16, and strings or ints elsewhere. All 19 slots are
     * filled before the cast, so the returned array holds no null.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val childSerializers = User.getChildSerializers()
        val serializers = arrayOfNulls<KSerializer<*>>(19)
        var kSerializer: KSerializer<*> = StringSerializer
        serializers[0] = kSerializer
        kSerializer = StringSerializer
        serializers[1] = kSerializer
        kSerializer = StringSerializer
        serializers[2] = kSerializer
        kSerializer = StringSerializer
        serializers[3] = kSerializer
        kSerializer = IntSerializer
        serializers[4] = kSerializer
        kSerializer = StringSerializer
        serializers[5] = kSerializer
        kSerializer = StringSerializer
        serializers[6] = kSerializer
        kSerializer = IntSerializer
        serializers[7] = kSerializer
        kSerializer = IntSerializer
        serializers[8] = kSerializer
        kSerializer = IntSerializer
        serializers[9] = kSerializer
        kSerializer = IntSerializer
        serializers[10] = kSerializer
        kSerializer = IntSerializer
        serializers[11] = kSerializer
        kSerializer = DoubleSerializer
        serializers[12] = kSerializer
        kSerializer = StringSerializer
        serializers[13] = kSerializer
        kSerializer = StringSerializer
        serializers[14] = kSerializer
        kSerializer = StringSerializer
        serializers[15] = kSerializer
        // Element 16 is the only slot whose serializer comes from User's own table rather than a
        // fixed primitive serializer.
        kSerializer = (childSerializers[16]).value
        serializers[16] = kSerializer
        kSerializer = IntSerializer
        serializers[17] = kSerializer
        kSerializer = BooleanSerializer
        serializers[18] = kSerializer
        @Suppress("UNCHECKED_CAST")
        return serializers as Array<KSerializer<*>>
    }

    /**
     * Elements may arrive in any order, and a key read twice keeps its last value. If a decode
     * call throws, the loop exits without reaching endStructure.
     */
    override fun deserialize(decoder: Decoder): User {
        val structure = decoder.beginStructure(descriptor)
        // Fetched once per call, before the loop, and indexed only for element 16.
        val childSerializers = User.getChildSerializers()
        // A null string or list means its key never arrived; the helper later turns it into an
        // empty value.
        var id: String? = null
        var openId: String? = null
        var session: String? = null
        var name: String? = null
        var icon: String? = null
        var platform: String? = null
        var birthday: String? = null
        var intro: String? = null
        var cover: String? = null
        var favTypes: List<String>? = null
        // Numbers and the boolean start at zero or false and reach the helper unchanged when their
        // key is absent.
        var priority = 0
        var fansCnt = 0
        var followerCnt = 0
        var cmtCnt = 0
        var trailCnt = 0
        var distance = 0.0
        var isFollow = 0
        var isOnline = false
        // 每读到一个字段就置上对应位，供构造函数判断哪些字段缺省
        var bitMask = 0
        var gender = 0
        var reading = true

        while (reading) {
            // -1 is the decoder's done signal; any other index outside 0..18 falls to
            // UnknownFieldException.
            val index = structure.decodeElementIndex(descriptor)
            val mask: Int
            when (index) {
                -1 -> reading = false
                0 -> {
                    id = structure.decodeStringElement(descriptor, 0)
                    // The bit for index i is 1 shl i, so index 0 sets 0x1 and index 18 sets
                    // 0x40000.
                    bitMask = bitMask or 0x1
                }
                1 -> {
                    openId = structure.decodeStringElement(descriptor, 1)
                    bitMask = bitMask or 0x2
                }
                2 -> {
                    session = structure.decodeStringElement(descriptor, 2)
                    bitMask = bitMask or 0x4
                }
                3 -> {
                    name = structure.decodeStringElement(descriptor, 3)
                    bitMask = bitMask or 0x8
                }
                4 -> {
                    gender = structure.decodeIntElement(descriptor, 4)
                    bitMask = bitMask or 0x10
                }
                5 -> {
                    icon = structure.decodeStringElement(descriptor, 5)
                    bitMask = bitMask or 0x20
                }
                6 -> {
                    platform = structure.decodeStringElement(descriptor, 6)
                    bitMask = bitMask or 0x40
                }
                7 -> {
                    priority = structure.decodeIntElement(descriptor, 7)
                    mask = bitMask or 0x80
                    bitMask = mask
                }
                8 -> {
                    fansCnt = structure.decodeIntElement(descriptor, 8)
                    mask = bitMask or 0x100
                    bitMask = mask
                }
                9 -> {
                    followerCnt = structure.decodeIntElement(descriptor, 9)
                    mask = bitMask or 0x200
                    bitMask = mask
                }
                10 -> {
                    cmtCnt = structure.decodeIntElement(descriptor, 10)
                    mask = bitMask or 0x400
                    bitMask = mask
                }
                11 -> {
                    trailCnt = structure.decodeIntElement(descriptor, 11)
                    mask = bitMask or 0x800
                    bitMask = mask
                }
                12 -> {
                    // Distance is the only Double element; 0x1000 is 1 shl 12.
                    distance = structure.decodeDoubleElement(descriptor, 12)
                    mask = bitMask or 0x1000
                    bitMask = mask
                }
                13 -> {
                    birthday = structure.decodeStringElement(descriptor, 13)
                    bitMask = bitMask or 0x2000
                }
                14 -> {
                    intro = structure.decodeStringElement(descriptor, 14)
                    bitMask = bitMask or 0x4000
                }
                15 -> {
                    cover = structure.decodeStringElement(descriptor, 15)
                    mask = bitMask or 0x8000
                    bitMask = mask
                }
                16 -> {
                    @Suppress("UNCHECKED_CAST")
                    val favSerializer = childSerializers[16].value as KSerializer<List<String>>
                    // The list read so far for this element, or null on the first read, is handed
                    // to the decoder as the previous value.
                    favTypes = structure.decodeSerializableElement(descriptor, 16, favSerializer, favTypes)
                    mask = bitMask or 0x10000
                    bitMask = mask
                }
                17 -> {
                    isFollow = structure.decodeIntElement(descriptor, 17)
                    mask = bitMask or 0x20000
                    bitMask = mask
                }
                18 -> {
                    // The helper checks only this bit, 0x40000, to decide whether isOnline is
                    // written.
                    isOnline = structure.decodeBooleanElement(descriptor, 18)
                    mask = bitMask or 0x40000
                    bitMask = mask
                }
                else -> throw UnknownFieldException(index)
            }
        }

        // Closes the object opened by beginStructure once the decoder has reported -1.
        structure.endStructure(descriptor)
        // Example: input holding only Name "Ann" and isOnline true sets bits 0x8 and 0x40000,
        // giving bitMask 0x40008. The helper then passes "Ann" with empty strings, zero counts and
        // an empty favTypes list, and sets isOnline to true.
        return User(bitMask, id, openId, session, name, gender, icon, platform, priority, fansCnt, followerCnt, cmtCnt, trailCnt, distance, birthday, intro, cover, favTypes, isFollow, isOnline)
    }

    // User's own child serializers, one per element, as the table the calls above index.
    private fun User.Companion.getChildSerializers(): Array<Lazy<KSerializer<*>>> =
        (User.serializer() as GeneratedSerializer<*>).childSerializers().map { lazyOf(it) }.toTypedArray()

    // The decoded fields' constructor: an absent string or list takes User's default. isOnline is
    // no constructor parameter of User's, so a decoded one is set on User's own field.
    private fun User(seen: Int, id: String?, openId: String?, session: String?, name: String?, gender: Int, icon: String?, platform: String?, priority: Int, fansCnt: Int, followerCnt: Int, cmtCnt: Int, trailCnt: Int, distance: Double, birthday: String?, intro: String?, cover: String?, favTypes: List<String>?, isFollow: Int, isOnline: Boolean) =
        User(id ?: "", openId ?: "", session ?: "", name ?: "", gender, icon ?: "", platform ?: "", priority, fansCnt, followerCnt, cmtCnt, trailCnt, distance, birthday ?: "", intro ?: "", cover ?: "", favTypes ?: listOf(), isFollow)
            .also { if (seen and 0x40000 != 0) User::class.java.getDeclaredField("isOnline").apply { isAccessible = true }.setBoolean(it, isOnline) }
}
