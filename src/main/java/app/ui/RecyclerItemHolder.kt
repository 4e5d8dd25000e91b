package app.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A list row's holder, the common base of the app's view holders. */
abstract class RecyclerItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
