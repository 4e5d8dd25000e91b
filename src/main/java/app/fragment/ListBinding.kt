package app.fragment

import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

/** Views of the my-lists page (layout page_my_trail_lists): the lists, an add row and the favorites row with its count. */
class ListBinding(
    val root: NestedScrollView,
    val recyclerView: RecyclerView,
    val actionLayout: LinearLayout,
    val favoritesLayout: LinearLayout,
    val favoritesCountText: TextView,
)
