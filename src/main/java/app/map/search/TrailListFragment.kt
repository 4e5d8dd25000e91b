/*
 * Shows one page-based trail list described by a PageInfo argument, with a progress bar, an error
 * panel and an action button. onCreate reads the PageInfo, and onCreateView checks each required
 * child and builds a TrailListBinding or fails with the missing view's resource name.
 * onViewCreated sets up a SearchAdapter whose two row actions are BackStackAction kinds 0 and 1,
 * adds a scroll listener, and starts a TrailPageLoader that keeps this fragment as its owner.
 * setLoading, which the loader calls, and showError change views only while the binding is set.
 */
package app.map.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.CompositeCallback
import app.databinding.TrailListBinding
import app.util.NumberUtils
import app.map.ClickHandler
import app.map2.BaseFragment
import app.model.PageInfo
import app.model.Trail
import app.res.StringResources
import app.ui.ScrollListener
import com.google.android.material.button.MaterialButton

class TrailListFragment : BaseFragment() {
    /**
     * Null when there are no arguments or the stored value is not a PageInfo; the loader then
     * falls back to the tag hot.
     */
    var pageInfo: PageInfo? = null
    var binding: TrailListBinding? = null
    /**
     * Created in onViewCreated and holds this fragment as its owner, which is how it reaches
     * setLoading.
     */
    var loader: TrailPageLoader? = null
    lateinit var adapter: SearchAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // The safe cast leaves pageInfo null, rather than throwing, when the entry is missing
            // or of another type.
            pageInfo = args.getSerializable("page_info") as? PageInfo
        }
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(2131427531, group, false)
        // Tracks the id of the view being looked up so a missing one can be reported.
        var missingId = 2131230946
        val button = NumberUtils.findChildViewById(view, 2131230946) as MaterialButton?
        if (button != null) {
            missingId = 2131231278
            val layout = NumberUtils.findChildViewById(view, 2131231278) as LinearLayout?
            if (layout != null) {
                missingId = 2131231457
                val bar = NumberUtils.findChildViewById(view, 2131231457) as ProgressBar?
                if (bar != null) {
                    missingId = 2131231479
                    val recycler = NumberUtils.findChildViewById(view, 2131231479) as RecyclerView?
                    if (recycler != null) {
                        missingId = 2131231821
                        val text = NumberUtils.findChildViewById(view, 2131231821) as TextView?
                        if (text != null) {
                            val root = view as ConstraintLayout
                            binding = TrailListBinding(root, button, layout, bar, recycler, text)
                            return root
                        }
                    }
                }
            }
        }
        // Only reached when a lookup returned null; missingId then names the first view that was
        // not found.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // With the binding cleared, later setLoading and showError calls change no views.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = SearchAdapter(ArrayList<Trail>())
        adapter = list
        list.callback = CompositeCallback(6, this)
        // Both row actions are bound to this fragment: data opens the 3D view on the back stack,
        // and rows opens the trail through ListUtils.
        list.data = BackStackAction(this, 0)
        list.rows = BackStackAction(this, 1)
        val b = binding!!
        b.recyclerView.layoutManager = LinearLayoutManager(context)
        val b1 = binding!!
        b1.recyclerView.adapter = adapter
        val b2 = binding!!
        b2.recyclerView.addOnScrollListener(ScrollListener(1, this))
        val newLoader = TrailPageLoader()
        loader = newLoader
        // owner must be set before loadPage, because loadPage calls owner?.setLoading straight
        // away.
        newLoader.owner = this
        // pageNo starts at 0, so this requests the first page.
        newLoader.loadPage(pageInfo)
        val b3 = binding!!
        b3.actionButton.setOnClickListener(ClickHandler(7, this))
    }

    fun showError(code: Int, errorMessage: String) {
        // Only code 0 changes the views; any other code leaves them as they are.
        if (code == 0) {
            val b = binding
            if (b != null) {
                val text = b.errorText
                // Which of the two string resources is shown depends on the validated flag.
                text.text = if (com.bumptech.glide.e_2.n().validated) StringResources.getString(2131755079) else StringResources.getString(2131755362)
            }
            val b1 = binding
            if (b1 != null) {
                b1.errorLayout.visibility = 0
            }
        }
    }

    /**
     * TrailPageLoader passes its page number as code: only page 0 shows or hides the progress bar,
     * but any start of loading hides the error panel, so setLoading(2, true) leaves the bar alone
     * and hides the error layout.
     */
    fun setLoading(code: Int, loading: Boolean) {
        if (code == 0) {
            val b = binding
            if (b != null) {
                b.progressBar.visibility = if (loading) 0 else 8
            }
        }
        if (loading) {
            val b = binding
            if (b != null) {
                b.errorLayout.visibility = 8
            }
        }
    }
}
