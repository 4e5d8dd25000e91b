/*
 * Holds a track point row's number and name views, looked up once when the holder is created.
 */
package app.trail

import android.view.View
import android.widget.TextView
import app.ui.RecyclerItemHolder

class TrackPointViewHolder(itemView: View) : RecyclerItemHolder(itemView) {
    val numberText: TextView = itemView.findViewById(R.id.numberText)
    val nameText: TextView = itemView.findViewById(R.id.nameText)
}
