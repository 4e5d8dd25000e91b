/*
 * Looks up the row's title TextView once, when the holder is created.
 */
package app.trail

import android.view.View
import android.widget.TextView
import app.ui.RecyclerItemHolder

class TextViewHolder(view: View) : RecyclerItemHolder(view) {
    val title: TextView = view.findViewById(R.id.title_tv)
}
