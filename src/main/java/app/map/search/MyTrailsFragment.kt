/*
 * Shows the user's trail lists with a favourites count, fed from the shared TrailListViewModel
 * instance. onCreateView inflates the layout and checks each required child in turn, then builds a
 * ListBinding or fails with the resource name of the first missing view. onViewCreated wires an
 * empty ResultAdapter, its click and long-press handlers and two layout click listeners, then
 * observes pageCountData, where each value runs a DispatchFunction bound to this fragment.
 * updateList copies the view model's visible lists into the adapter and refreshes the count text,
 * and it works only between onCreateView and onDestroyView, while binding is set.
 */
package app.map.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.CaseDispatcher
import app.fragment.ListBinding
import app.util.NumberUtils
import app.navigate.CallbackWrapper
import app.res.StringResources
import app.ui.ForwardingHandler
import dispatch.DispatchFunction

class MyTrailsFragment : Fragment() {
    /**
     * Null outside the view lifecycle; updateList checks for that, while onViewCreated assumes the
     * binding is set.
     */
    var binding: ListBinding? = null
    lateinit var listAdapter: ResultAdapter
    /**
     * Uses the single companion instance, not a lifecycle-scoped view model, so its data outlives
     * this fragment.
     */
    val viewModel: TrailListViewModel = TrailListViewModel.instance

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(2131427512, group, false)
        // Tracks the id of the view being looked up so a missing one can be reported.
        var missingId = 2131231483
        val recycler = NumberUtils.findChildViewById(view, 2131231483) as RecyclerView?
        if (recycler != null) {
            missingId = 2131231802
            val layout = NumberUtils.findChildViewById(view, 2131231802) as LinearLayout?
            if (layout != null) {
                missingId = 2131231830
                val layout1 = NumberUtils.findChildViewById(view, 2131231830) as LinearLayout?
                if (layout1 != null) {
                    missingId = 2131231831
                    val text = NumberUtils.findChildViewById(view, 2131231831) as TextView?
                    if (text != null) {
                        val root = view as NestedScrollView
                        binding = ListBinding(root, recycler, layout, layout1, text)
                        return root
                    }
                }
            }
        }
        // Only reached when a lookup returned null, so missingId holds the first id that failed;
        // if the recycler is found but the next lookup fails, it is 2131231802.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding makes any later updateList call return early.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val b = binding!!
        // Shows a count of 0 until updateList fills in the real one.
        b.favoritesCountText.text = StringResources.format(2131755521, 0)
        // The adapter starts empty; updateList fills its items.
        val adapter = ResultAdapter(ArrayList(), 1)
        listAdapter = adapter
        adapter.onItemClick = ForwardingHandler(4, this)
        adapter.onItemAction = CaseDispatcher(6, this)
        val b1 = binding!!
        b1.recyclerView.layoutManager = LinearLayoutManager(context)
        val b3 = binding!!
        b3.recyclerView.adapter = listAdapter
        val b4 = binding!!
        b4.actionLayout.setOnClickListener(ListActionClickListener(this, 0))
        val b5 = binding!!
        b5.favoritesLayout.setOnClickListener(ListActionClickListener(this, 1))
        val liveData = viewModel.pageCountData
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, and
        // LiveData also delivers the current value once the view starts.
        liveData.observe(viewLifecycleOwner, CallbackWrapper({ DispatchFunction(16, this).invoke(it) }, 2))
        // Fills the list right away from whatever the view model already holds.
        updateList()
    }

    fun updateList() {
        if (binding == null) {
            return
        }
        // Clearing and notifying a full change, then appending and notifying an inserted range
        // from the new size, replaces the whole list; with 3 old items and 5 new ones, the adapter
        // ends with the 5 new items at positions 0 to 4.
        val adapter = listAdapter
        adapter.items.clear()
        adapter.notifyDataSetChanged()
        val la = listAdapter
        // visibleTrails is declared as Any in the view model, so it is cast to a list here.
        val newTrails = viewModel.visibleTrails as List<Any>
        val items = la.items
        val size = items.size
        items.addAll(newTrails)
        la.notifyItemRangeInserted(size, newTrails.size)
        val b = binding!!
        // The count comes from the list whose description contains _fav, or 0 when there is none.
        b.favoritesCountText.text = StringResources.format(2131755521, viewModel.findFavoriteId())
    }
}
