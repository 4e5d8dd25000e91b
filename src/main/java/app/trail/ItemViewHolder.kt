/*
 * Holds a list row's title, subtitle and icon views, looked up once by id from the item view,
 * together with the SearchAdapter passed in.
 */
package app.trail

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.map.search.SearchAdapter
import app.ui.RecyclerItemHolder

internal class ItemViewHolder(
    val listener: SearchAdapter,
    view: View,
) : RecyclerItemHolder(view) {
    val title: TextView = itemView.findViewById(app.map.R.id.title)
    val subtitle: TextView = itemView.findViewById(app.map.R.id.subtitle)
    val icon: ImageView = itemView.findViewById(app.map.R.id.icon)
}
