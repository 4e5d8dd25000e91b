/*
 * Adds title and binding handling to BaseFragment. The title is written into page_title once the
 * view exists, so it must be set before onViewCreated; later changes are not shown. binding is
 * cleared in onDestroyView, so it is null whenever no view exists.
 */
package app.map2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velvefen.hikely.R

/**
 * A full-screen page pushed over the main tabs: it holds the page's binding while its view lives and
 * shows [title] in the layout's `page_title` view. Subclasses inflate their layout in the two-argument
 * [onCreateView].
 */
abstract class TitledFragment<B : Any> : BaseFragment() {
    var title: String = ""

    var binding: B? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.page_title)?.text = title
    }

    /** The layout's navigate button, shown once a page opened from the navigation screen asks for it. */
    fun getNavigateButton(): View? = view?.findViewById<View>(R.id.navigate_button)?.apply { visibility = View.VISIBLE }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
