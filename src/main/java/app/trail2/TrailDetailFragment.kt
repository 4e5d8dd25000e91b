/*
 * Shows a dialog where the user selects trail lists, starting from initialSelected. The view is
 * built by hand from the layout. The list adapter, the favorite checkbox and the TrailClickHandler
 * callbacks then all read and write the one selectedIds set. Observers on the shared
 * TrailListViewModel drive the progress bar, the list contents and the title. The load is started
 * only after those observers are in place.
 */
package app.trail2

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.binding.ItemHolderBinding
import app.boundary.CallbackExecutor
import app.dialog.BaseDialogFragment
import app.map.search.TrailListViewModel
import app.map.search.ValueObserver
import app.navigate.ActionClickListener
import app.trail.TrailEditAction

class TrailDetailFragment(
    val initialSelected: Set<String>,
    val host: TrailEditAction
) : BaseDialogFragment() {

    /**
     * Set in onCreateView, and every later use goes through !!, so onCreateView must have run
     * before any of them.
     */
    var binding: ItemHolderBinding? = null
    val trailStore = TrailListViewModel.instance
    /**
     * Shared by reference with TrailSelectAdapter, FavoriteCheckListener and the TrailClickHandler
     * instances, so a change made by one is seen by the others; insertion order is kept.
     */
    val selectedIds = LinkedHashSet<String>()
    lateinit var adapter: TrailSelectAdapter

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?): View? {
        val root = inflater.inflate(2131427506, parent, false)

        // Each required child is looked up by id, and a missing one fails at once with an
        // exception naming the resource, so no null ever reaches the binding.
        val closeBtn = ViewBindings.findChildViewById<ImageButton>(root, 2131230931) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                root.resources.getResourceName(2131230931)
            )
        )
        val confirmBtn = ViewBindings.findChildViewById<Button>(root, 2131230875) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                root.resources.getResourceName(2131230875)
            )
        )
        val favoriteTab = ViewBindings.findChildViewById<CheckBox>(root, 2131230963) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                root.resources.getResourceName(2131230963)
            )
        )
        val loadMoreProgress = ViewBindings.findChildViewById<ProgressBar>(root, 2131231457) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                root.resources.getResourceName(2131231457)
            )
        )
        val trailList = ViewBindings.findChildViewById<RecyclerView>(root, 2131231479) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                root.resources.getResourceName(2131231479)
            )
        )
        val harmfulSectionRoot = ViewBindings.findChildViewById<LinearLayout>(root, 2131231802) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                root.resources.getResourceName(2131231802)
            )
        )
        val metadataContainer = ViewBindings.findChildViewById<LinearLayout>(root, 2131231830) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                root.resources.getResourceName(2131231830)
            )
        )
        val collectionListTitle = ViewBindings.findChildViewById<TextView>(root, 2131231831) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(
                root.resources.getResourceName(2131231831)
            )
        )

        binding = ItemHolderBinding(
            root as LinearLayout,
            closeBtn,
            confirmBtn,
            favoriteTab,
            loadMoreProgress,
            trailList,
            harmfulSectionRoot,
            metadataContainer,
            collectionListTitle
        )
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Seeded before the adapter is built, so the first bind already shows the initial checks.
        selectedIds.addAll(initialSelected)

        (binding!!.fourthItem as RecyclerView).layoutManager = LinearLayoutManager(requireContext())

        // The adapter gets this same set, not a copy, plus the kind-0 handler that toggles ids in
        // it.
        adapter = TrailSelectAdapter(
            selectedIds,
            TrailClickHandler(this, 0)
        )
        (binding!!.fourthItem as RecyclerView).adapter = adapter

        // Kind 1 receives the loading flag and kind 2 the page-count change; both stop with the
        // view lifecycle.
        trailStore.loadingData.observe(
            viewLifecycleOwner,
            ValueObserver(
                TrailClickHandler(this, 1),
                9
            )
        )
        trailStore.pageCountData.observe(
            viewLifecycleOwner,
            ValueObserver(
                TrailClickHandler(this, 2),
                9
            )
        )

        (binding!!.lastItem as LinearLayout).setOnClickListener(CreateListClickListener(this, 0))

        // Same id form as the favorites row in TrailListFragment: the user id with "_fav"
        // appended, so user id "42" gives "42_fav".
        val favoriteUserId = CallbackExecutor.getUserId() + "_fav"

        // Set before the change listener is attached, so this initial state doesn't trigger
        // FavoriteCheckListener.
        if (selectedIds.contains(favoriteUserId)) {
            (binding!!.firstItem as CheckBox).isChecked = true
        }

        (binding!!.itemList as LinearLayout).setOnClickListener(
            ActionClickListener(9, this, favoriteUserId)
        )

        (binding!!.firstItem as CheckBox).setOnCheckedChangeListener(
            FavoriteCheckListener(this, favoriteUserId)
        )

        (binding!!.secondItem as Button).setOnClickListener(
            CreateListClickListener(this, 1)
        )

        (binding!!.leadingIcon as ImageButton).setOnClickListener(
            CreateListClickListener(this, 2)
        )

        // Runs only after all observers and listeners above are registered.
        trailStore.loadLists(false)
    }

    override fun getTheme(): Int = 2131820555

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Lets the dialog be cancelled, for example with the back key.
        dialog.setCancelable(true)
        return dialog
    }
}
