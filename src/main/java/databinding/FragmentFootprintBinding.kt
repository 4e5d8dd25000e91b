/*
 * Finds the footprint page's progress view and content column once, at construction; the root must
 * hold both ids, because a missing view fails the non-null fields as the binding is built.
 */
package databinding

import android.view.View
import android.widget.LinearLayout
import com.velvefen.hikely.R

/** Views of the footprint page (R.layout.fragment_footprint): the loading indicator and the column the cards are built into. */
class FragmentFootprintBinding(val root: View) {
    val progressView: View = root.findViewById(R.id.footprint_progress)
    val content: LinearLayout = root.findViewById(R.id.footprint_content)

    companion object {
        fun bind(view: View) = FragmentFootprintBinding(view)
    }
}
