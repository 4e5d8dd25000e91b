/*
 * Shows the user's trails in a dialog with two tabs. One tab is a flat list of locally saved
 * trails. The other lists trail lists, and the selected list expands to show its trails beneath
 * it. Local trails come from TrailStore and lists from the shared TrailListViewModel, and a
 * get_user_trail request is sent for the signed-in user. updateRows turns tab, allTrails,
 * trailsByUser, selectedUserId and favoriteIds into adapter rows, so a change to any of them shows
 * only after updateRows runs.
 */
package app.trail2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.boundary.ApiRequests
import app.boundary.CallbackExecutor
import app.boundary.TrailStore
import app.callbacks.CaseDispatcher
import app.dialog.BaseDialogFragment
import app.map.ClickHandler
import app.map.search.ResultAdapter
import app.map.search.TrailListViewModel
import app.model.Trail
import app.model.TrailList
import app.navigate.CallbackWrapper
import app.navigate.NavigateCheckedListener
import app.location2.NetworkTasks
import app.res.StringResources
import app.views.ViewGroupBinding
import kotlinx.coroutines.launch

class TrailListFragment : BaseDialogFragment() {

    var binding: ViewGroupBinding? = null

    lateinit var adapter: ResultAdapter

    /**
     * Saved trails left after the filter in onViewCreated or refreshList; only the flat tab shows
     * them.
     */
    val allTrails = ArrayList<Trail>()
    /**
     * Trails keyed by list id; updateRows reads only the entry of the selected list and treats a
     * missing key as empty.
     */
    val trailsByUser = LinkedHashMap<String, List<Trail>>()
    /**
     * List ids passed to ListRow as its favorite flag.
     */
    val favoriteIds = LinkedHashSet<String>()

    /**
     * Id of the expanded list; null, or an id matching no row, expands nothing.
     */
    var selectedUserId: String? = null
    /**
     * Decides which kind of rows updateRows builds; starts on the flat trail tab.
     */
    var tab: TrailsTab = TrailsTab.MY_TRAILS

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?
    ): View? {
        val root = inflater.inflate(2131427530, parent, false)
        val backBtn = ViewBindings.findChildViewById<ImageButton>(root, 2131230872) ?: run {
            val missingId = 2131230872
            throw NullPointerException("Missing required view with ID: ".plus(root.getResources().getResourceName(missingId)))
        }
        val tabGroup = ViewBindings.findChildViewById<RadioGroup>(root, 2131231430) ?: run {
            val missingId = 2131231430
            throw NullPointerException("Missing required view with ID: ".plus(root.getResources().getResourceName(missingId)))
        }
        val progressBar = ViewBindings.findChildViewById<ProgressBar>(root, 2131231460) ?: run {
            val missingId = 2131231460
            throw NullPointerException("Missing required view with ID: ".plus(root.getResources().getResourceName(missingId)))
        }
        // These two radio buttons are checked only for presence and aren't kept in the binding.
        ViewBindings.findChildViewById<RadioButton>(root, 2131231472) ?: run {
            val missingId = 2131231472
            throw NullPointerException("Missing required view with ID: ".plus(root.getResources().getResourceName(missingId)))
        }
        ViewBindings.findChildViewById<RadioButton>(root, 2131231473) ?: run {
            val missingId = 2131231473
            throw NullPointerException("Missing required view with ID: ".plus(root.getResources().getResourceName(missingId)))
        }
        val itemList = ViewBindings.findChildViewById<RecyclerView>(root, 2131231475) ?: run {
            val missingId = 2131231475
            throw NullPointerException("Missing required view with ID: ".plus(root.getResources().getResourceName(missingId)))
        }
        val emptyText = ViewBindings.findChildViewById<TextView>(root, 2131231749) ?: run {
            val missingId = 2131231749
            throw NullPointerException("Missing required view with ID: ".plus(root.getResources().getResourceName(missingId)))
        }

        binding = ViewGroupBinding(
            root as LinearLayout,
            backBtn,
            tabGroup,
            progressBar,
            itemList,
            emptyText
        )
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped with the view so it isn't held past the view's life; any later binding!! throws.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = ResultAdapter(
            ListEventHandler(this, 0),
            ListEventHandler(this, 1)
        )

        val b = binding!!
        (b.fourth as RecyclerView).layoutManager = LinearLayoutManager(requireContext())

        (binding!!.fourth as RecyclerView).adapter = adapter

        (binding!!.first as ImageButton).setOnClickListener(ClickHandler(21, this))

        (binding!!.second as RadioGroup).setOnCheckedChangeListener(NavigateCheckedListener(1, this))

        // Collection runs in the view lifecycle scope, so it ends when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(block = SyncTrailsCoroutine(this))

        TrailListViewModel.instance.pageCountData.observe(
            viewLifecycleOwner,
            CallbackWrapper(ListEventHandler(this, 2)::invoke, 5)
        )

        // The filter drops a trail only when it both has no id and has status 1: an id-less trail
        // with status 2 stays, while an id-less one with status 1 is dropped.
        allTrails.clear()
        allTrails.addAll(TrailStore.instance.getTrailList().filter {
            !it.hasNoId() || it.status() != 1
        })

        // Shows the local rows right away, whether or not the request below is sent.
        updateRows()

        // With no signed-in user or an empty id, setup ends here: no request is sent and the
        // progress bar is left as it is.
        val user = CallbackExecutor.userInfo ?: return
        if (user.id.isEmpty()) return

        (binding!!.third as ProgressBar).visibility = View.VISIBLE

        // Only page number 0 is requested here.
        val params = mapOf(
            "UserId" to user.id,
            "OpenId" to user.openId,
            "PageNo" to 0
        )

        val req = ApiRequests.createUserRequest("get_user_trail", params, user.id)
        val w = CaseDispatcher(14, this)
        // ListEventHandler kind 3 is handed the result side of the request, with the
        // CaseDispatcher as the other callback.
        NetworkTasks.enqueue(
            req,
            ListEventHandler(this, 3),
            w
        )
    }

    override fun getTheme(): Int = 2131820555

    /**
     * Rebuilds every adapter row from scratch. The empty text is shown only when there are no rows
     * and the progress bar is not VISIBLE (0); otherwise it is set to GONE (8).
     */
    fun updateRows() {
        val rows: List<Any> = when (tab) {
            TrailsTab.MY_TRAILS -> {
                allTrails.map { trail ->
                    TrailRow(trail, indented = false)
                }
            }
            // Rows run favorites first when the user id is non-empty, then each list in store
            // order. Only the list whose id equals selectedUserId is followed by its trails,
            // indented. With lists A and B, and A selected holding t1 and t2, the rows are: fav,
            // A, t1, t2, B.
            TrailsTab.LISTS -> buildList<Any> {
                val favoriteId = CallbackExecutor.getUserId()
                // The user's favorites are shown as an extra list in front of the regular ones
                val syntheticFavorite = if (favoriteId.isEmpty()) {
                    // Without a user id there is no favorites row, since its id would be only the
                    // suffix.
                    null
                } else {
                    TrailList(
                        id = favoriteId.plus("_fav"),
                        title = StringResources.getString(2131755539),
                        count = TrailListViewModel.instance.favoriteCount()
                    )
                }

                if (syntheticFavorite != null) {
                    val selected = selectedUserId == syntheticFavorite.id
                    val isFavoriteUser = favoriteIds.contains(syntheticFavorite.id)
                    add(ListRow(syntheticFavorite, selected, isFavoriteUser))

                    if (selected) {
                        for (trail in trailsByUser[syntheticFavorite.id] ?: emptyList()) {
                            add(TrailRow(trail, indented = true))
                        }
                    }
                }

                for (listItem in TrailListViewModel.instance.trailLists) {
                    val selected = selectedUserId == listItem.id
                    val isFavoriteUser = favoriteIds.contains(listItem.id)
                    add(ListRow(listItem, selected, isFavoriteUser))

                    if (selected) {
                        for (trail in trailsByUser[listItem.id] ?: emptyList()) {
                            add(TrailRow(trail, indented = true))
                        }
                    }
                }
            }
        }

        val a = adapter
        a.items.clear()
        a.items.addAll(rows)
        // Redraws all rows, because no item-level change is computed.
        a.notifyDataSetChanged()
        (binding!!.fifth as TextView).visibility =
            if (rows.isEmpty() && (binding!!.third as ProgressBar).visibility != 0) 0 else 8
    }

    /** The saved trails changed: the local rows are rebuilt from the store. */
    fun refreshList() {
        // Uses the same filter as onViewCreated; the two must stay in step.
        allTrails.clear()
        allTrails.addAll(TrailStore.instance.getTrailList().filter { !it.hasNoId() || it.status() != 1 })
        updateRows()
    }
}
