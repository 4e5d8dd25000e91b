/*
 * An immutable puck description with three optional images, a scale expression and an opacity. It
 * writes itself to a Parcel and compares by value. The companion CREATOR is produced by
 * ParcelCreatorFactory and must read the fields back in the order writeToParcel writes them.
 */
package maps.plugin

import android.os.Parcel
import android.os.Parcelable
import com.mapbox.maps.ImageHolder
import parcel.ParcelCreatorFactory

class LocationPuck(
    topImage: ImageHolder?,
    bearingImage: ImageHolder?,
    shadowImage: ImageHolder?,
    scaleExpression: String?,
    opacity: Float,
) : PuckBase() {
    val topImage: ImageHolder? = topImage
    val bearingImage: ImageHolder? = bearingImage
    val shadowImage: ImageHolder? = shadowImage
    val scaleExpression: String? = scaleExpression
    val opacity: Float = opacity

    override fun describeContents(): Int = 0

    /**
     * Each image is preceded by a presence flag, 1 or 0, so a null can be told apart on read. The
     * string and then the float follow, and this sequence is the parcel layout.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (this.topImage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            this.topImage.writeToParcel(parcel, flags)
        }
        if (this.bearingImage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            this.bearingImage.writeToParcel(parcel, flags)
        }
        if (this.shadowImage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            this.shadowImage.writeToParcel(parcel, flags)
        }
        parcel.writeString(this.scaleExpression)
        parcel.writeFloat(this.opacity)
    }

    override fun toString(): String = "LocationPuck2D(topImage=$topImage, bearingImage=$bearingImage, shadowImage=$shadowImage, scaleExpression=$scaleExpression, opacity=$opacity)"

    /**
     * This is a 31-multiplier chain over the same five fields equals checks, with each null
     * contributing 0. For example, all nulls and opacity 1.0f give Float.hashCode(1.0f), because
     * the earlier terms are all zero.
     */
    override fun hashCode(): Int {
        val withTop = this.topImage?.hashCode() ?: 0
        val withBearing = withTop * 0x1F + (this.bearingImage?.hashCode() ?: 0)
        val withShadow = withBearing * 0x1F + (this.shadowImage?.hashCode() ?: 0)
        return (withShadow * 0x1F + (this.scaleExpression?.hashCode() ?: 0)) * 0x1F + java.lang.Float.hashCode(this.opacity)
    }

    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is LocationPuck -> false
        this.topImage != other.topImage -> false
        this.bearingImage != other.bearingImage -> false
        this.shadowImage != other.shadowImage -> false
        this.scaleExpression != other.scaleExpression -> false
        // Opacity is compared with compareTo, so NaN equals NaN and 0.0f differs from -0.0f. This
        // matches Float.hashCode, keeping equal pucks at equal hashes.
        this.opacity.compareTo(other.opacity) == 0 -> true
        else -> false
    }

    companion object {
        @JvmField
        @Suppress("UNCHECKED_CAST")
        val CREATOR: Parcelable.Creator<LocationPuck> = ParcelCreatorFactory(3) as Parcelable.Creator<LocationPuck>
    }
}
