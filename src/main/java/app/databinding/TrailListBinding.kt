package app.databinding

import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton

/** Views of a paged trail list (layout page_trail_list): the list, a spinner and an error panel with a retry button. */
class TrailListBinding(
    val root: ConstraintLayout,
    val actionButton: MaterialButton,
    val errorLayout: LinearLayout,
    val progressBar: ProgressBar,
    val recyclerView: RecyclerView,
    val errorText: TextView,
)
