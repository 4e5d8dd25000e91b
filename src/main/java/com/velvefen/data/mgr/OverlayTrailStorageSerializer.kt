/*
 * Converts OverlayTrailStorage to and from a kotlinx.serialization structure with the keys
 * ColorHex, IsSelectedAsOverlay, IsVisible and Trail. The nested trail is handled by
 * TrailSerializer. The descriptor, childSerializers, serialize and deserialize share element
 * indices 0 to 3 in that order. Deserialize passes its values to the helper in a different order,
 * colorHex then trail, and the helper rearranges them into the constructor's order. When a key is
 * missing, ColorHex becomes the fixed string "#FF9800", IsSelectedAsOverlay becomes false and
 * Trail becomes a new Trail().
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.velvefen.data.mgr

import com.velvefen.data.model.TrailSerializer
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
import app.boundary.OverlayTrailStorage
import app.model.Trail

/**
 * A singleton, so every call shares one descriptor. During decoding, any element index other than
 * 0 to 3 or DECODE_DONE throws UnknownFieldException.
 */
@OptIn(InternalSerializationApi::class)
object OverlayTrailStorageSerializer : GeneratedSerializer<OverlayTrailStorage> {
    /**
     * The element names are the stored keys. Decoding sets seen bits 1, 2, 4 and 8 for ColorHex,
     * IsSelectedAsOverlay, IsVisible and Trail. Only bit 4 is read afterwards: seen and 4 is
     * evaluated before the comparison with 0, so an explicit IsVisible false is kept. For example,
     * input with IsVisible false gives seen 4 and isVisible false, while input without it gives
     * isVisible true.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.velvefen.data.mgr.OverlayTrailStorage") { element<String>("ColorHex", isOptional = true); element<Boolean>("IsSelectedAsOverlay", isOptional = true); element<Boolean>("IsVisible", isOptional = true); element<Trail>("Trail", isOptional = true) }
    /**
     * Array positions follow the descriptor indices: the color string, the two Boolean flags, then
     * TrailSerializer for the nested trail.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), Boolean.serializer(), Boolean.serializer(), TrailSerializer)
    /**
     * All four elements are always encoded in index order, so a stored entry always carries an
     * explicit IsVisible and never relies on the true default when read back.
     */
    override fun serialize(encoder: Encoder, value: OverlayTrailStorage) { encoder.encodeStructure(descriptor) { encodeStringElement(descriptor, 0, value.colorHex); encodeBooleanElement(descriptor, 1, value.isSelectedAsOverlay); encodeBooleanElement(descriptor, 2, value.isVisible); encodeSerializableElement(descriptor, 3, TrailSerializer, value.trail) } }
    // seen holds one bit per decoded element; the constructor fills in defaults for the unset ones
    override fun deserialize(decoder: Decoder): OverlayTrailStorage { var seen = 0; var colorHex: String? = null; var isSelectedAsOverlay: Boolean = false; var isVisible: Boolean = false; var trail: Trail? = null; decoder.decodeStructure(descriptor) { while (true) { when (val index = decodeElementIndex(descriptor)) { CompositeDecoder.DECODE_DONE -> break; 0 -> { colorHex = decodeStringElement(descriptor, 0); seen = seen or 1 }; 1 -> { isSelectedAsOverlay = decodeBooleanElement(descriptor, 1); seen = seen or 2 }; 2 -> { isVisible = decodeBooleanElement(descriptor, 2); seen = seen or 4 }; 3 -> { trail = decodeSerializableElement(descriptor, 3, TrailSerializer, trail); seen = seen or 8 }; else -> throw UnknownFieldException(index) } } }; return OverlayTrailStorage(seen, colorHex, trail, isSelectedAsOverlay, isVisible) }

    // The decoded fields' constructor: an unset one takes the class default (an unset IsVisible is true)
    private fun OverlayTrailStorage(seen: Int, colorHex: String?, trail: Trail?, isSelectedAsOverlay: Boolean, isVisible: Boolean) = OverlayTrailStorage(colorHex ?: "#FF9800", isSelectedAsOverlay, if (seen and 4 != 0) isVisible else true, trail ?: Trail())
}
