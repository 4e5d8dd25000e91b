/*
 * Holds the image view of a recycler row, together with the ContentAdapter passed in as callback.
 */
package app.trail2

import android.view.View
import android.widget.ImageView
import app.trail.ContentAdapter
import app.ui.RecyclerItemHolder

class ImageViewHolder(val callback: ContentAdapter, itemView: View) :
    RecyclerItemHolder(itemView) {
    val imageView: ImageView = itemView.findViewById(R.id.img)
}
