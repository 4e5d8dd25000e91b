/*
 * Shows a RecyclerView list backed by ResultAdapter and refreshes it from two LiveData sources.
 * onCreateView inflates the layout and builds the binding. onViewCreated creates the adapter with
 * its two callbacks and subscribes to the manager's infos and to TrailStore's current id. onResume
 * asks the manager to sync tile regions. The binding exists only between onCreateView and
 * onDestroyView, so code that dereferences it with !! must run inside that window.
 */
package app.map.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.tasks.ItemListBinding
import app.boundary.OfflineTrailManager
import app.boundary.TrailStore
import app.callbacks.CaseDispatcher

class HostFragment : Fragment() {
    /**
     * Fetched once, when the fragment is constructed, and kept across view recreations.
     */
    val viewModel = OfflineTrailManager.getInstance()
    var binding: ItemListBinding? = null
    lateinit var offlineAdapter: ResultAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val inflate = inflater.inflate(2131427528, container, false)
        // id always holds the child being looked up, so the exception names the first view that is
        // missing.
        var id = 2131231062
        val layout = ViewBindings.findChildViewById<LinearLayout>(inflate, 2131231062)
        if (layout != null) {
            id = 2131231063
            val recyclerView = ViewBindings.findChildViewById<RecyclerView>(inflate, 2131231063)
            if (recyclerView != null) {
                val root = inflate as FrameLayout
                binding = ItemListBinding(root, layout, recyclerView, 27)
                return root
            }
        }
        val resourceName = inflate.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the destroyed view hierarchy, because the fragment can
        // outlive its view.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        viewModel.syncTileRegions()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        val adapter = ResultAdapter(ArrayList(), 0)
        offlineAdapter = adapter
        adapter.onItemSelected = OfflineMapListener(this, 0)
        adapter.onItemAction = CaseDispatcher(7, this)

        (binding!!.second as RecyclerView).layoutManager = LinearLayoutManager(context)
        (binding!!.second as RecyclerView).adapter = offlineAdapter

        // Both observers are tied to viewLifecycleOwner, so LiveData removes them when the view is
        // destroyed and they are registered again on each onViewCreated.
        viewModel.infos.observe(viewLifecycleOwner, SwitchObserver(OfflineMapListener(this, 1), 0))
        TrailStore.instance.currentIdData.observe(viewLifecycleOwner, SwitchObserver(OfflineMapListener(this, 2), 0))
    }
}
