/*
 * A Parcelable.Creator that reads fields back in the order they were written; any other write
 * order would misread every later field.
 */
package parcel

import android.os.Parcel
import android.os.Parcelable
import com.mapbox.maps.ImageHolder
import maps.plugin.LocationPuck

/**
 * Rebuilds a parcelled value; [kind] names its class: 3 is a [LocationPuck] (three optional images,
 * each after a presence flag, then the scale expression and the opacity).
 */
class ParcelCreatorFactory(val kind: Int) : Parcelable.Creator<Any?> {
    override fun createFromParcel(parcel: Parcel): Any? {
        // An int of 0 means no image was written; any other value means an ImageHolder follows,
        // read by its own CREATOR.
        fun image() = if (parcel.readInt() == 0) null else ImageHolder.CREATOR.createFromParcel(parcel)
        val top = image()
        val bearing = image()
        val shadow = image()
        return LocationPuck(top, bearing, shadow, parcel.readString(), parcel.readFloat())
    }

    override fun newArray(size: Int): Array<Any?> = arrayOfNulls(size)
}
