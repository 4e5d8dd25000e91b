// Stands in for Mapbox's map SDK (renderer): an image given by drawable id or bitmap, as a
// location puck's images are (kept and parcelled only).
package com.mapbox.maps

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

class ImageHolder(val drawableId: Int?, val bitmap: Bitmap?) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(drawableId)
        parcel.writeParcelable(bitmap, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageHolder> {
            @Suppress("DEPRECATION")
            override fun createFromParcel(parcel: Parcel) = ImageHolder(
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readParcelable(Bitmap::class.java.classLoader),
            )

            override fun newArray(size: Int) = arrayOfNulls<ImageHolder>(size)
        }
    }
}
