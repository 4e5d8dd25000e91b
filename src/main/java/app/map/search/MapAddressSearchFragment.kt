/*
 * Shows a place search dialog whose list is drawn from the view model's state. Before a search the
 * list shows past queries, and after one it shows the places found. searchText hides the keyboard
 * and asks the view model to search, and each new state is then redrawn by refreshResults. Picking
 * a place records its name in the history, hands the place to resultSelector and closes the
 * dialog. The binding exists only from onCreateView to onDestroyView, so the methods that read it
 * must run within that span.
 */
package app.map.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.MapAddressSearchBinding
import app.mapstyle.DeferredAction
import app.mapstyle.ThunkSupplier
import app.tasks.FailureLogTask

/**
 * The map's place search dialog: typed text is looked up, a picked place goes to [resultSelector]
 * and into the search history, and before a search the history is listed.
 */
class MapAddressSearchFragment : DialogFragment() {
    /** Told of the picked place; the dialog closes after. */
    var resultSelector: ((MapAddressSearchResult) -> Unit)? = null
    var binding: MapAddressSearchBinding? = null
    /**
     * Set in onViewCreated before the state observer is added, since refreshResults reads it.
     */
    private lateinit var adapter: SearchAdapter

    /**
     * Built once, on first read and without locking, so it must be read on one thread. The view
     * model's store and creation extras come from it.
     */
    private val owner = lazy(LazyThreadSafetyMode.NONE) { ThunkSupplier(5, ThunkSupplier(4, this)).invoke() as ViewModelStoreOwner }
    private val viewModel = ViewModelLazy(
        MapSearchViewModel::class,
        { StoreProviderLambda(owner, 0).invoke() as ViewModelStore },
        { DeferredAction(6, this, owner).invoke() as ViewModelProvider.Factory },
        { StoreProviderLambda(owner, 1).invoke() as CreationExtras },
    )

    /**
     * The first call creates or fetches the view model through the store from owner.
     */
    fun getViewModel(): MapSearchViewModel = viewModel.value

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = MapAddressSearchBinding.inflate(inflater, container, false)
        binding = b
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val b = binding!!
        adapter = SearchAdapter({ place -> pickResult(place as MapAddressSearchResult) }, SearchInputHandler(this, 0), { query ->
            val history = getViewModel().state.value!!.history - query as String
            getViewModel().saveHistory(history)
            getViewModel().updateState(history = history)
        })
        b.resultList.layoutManager = LinearLayoutManager(requireContext())
        b.resultList.adapter = adapter
        b.closeButton.setOnClickListener(SearchClickHandler(this, 0))
        b.searchButton.setOnClickListener(SearchClickHandler(this, 1))
        b.searchIcon.setOnClickListener(SearchClickHandler(this, 2))
        b.clearButton.setOnClickListener(SearchClickHandler(this, 3))
        b.clearHistoryButton.setOnClickListener(SearchClickHandler(this, 4))
        b.attributionText.setOnClickListener(SearchClickHandler(this, 5))
        b.searchInput.addTextChangedListener(StrengthTextWatcher(0, SearchInputHandler(this, 1)))
        b.searchInput.setOnEditorActionListener(EditorActionListener(0, this))
        // Each state is drawn after the current frame, so the list is not changed during a layout pass.
        getViewModel().state.observe(viewLifecycleOwner) { view.post(FailureLogTask(19, this)) }
        focusSearchInput()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /** Draws the state: found places once a search has run, else the past queries. */
    fun refreshResults() {
        // A state posted before onDestroyView may run after it. With no binding there is nothing
        // to draw.
        val b = binding ?: return
        val state = getViewModel().state.value!!
        // For example, searched=false with no results lists past queries. searched=true with zero
        // results gives an empty list with its message instead.
        val showHistory = !state.searched && state.results.isEmpty()
        adapter.data = if (showHistory) state.history.map { HistoryItem(it) } else state.results.map { ResultItem(it) }
        // The rows are replaced as a whole, so the full list is redrawn.
        adapter.notifyDataSetChanged()
        b.progressBar.visibility = if (state.isLoading) View.VISIBLE else View.GONE
        b.messageText.text = state.message
        b.messageText.visibility = if (state.message == null) View.GONE else View.VISIBLE
        // Clearing the history is offered only while the history is listed and holds entries.
        b.clearHistoryButton.visibility = if (showHistory && state.history.isNotEmpty()) View.VISIBLE else View.GONE
        b.attributionText.visibility = if (state.showAttribution) View.VISIBLE else View.GONE
        // Runs the same input handler the text watcher uses on the current text, so the views it
        // sets match the redrawn state.
        SearchInputHandler(this, 1).invoke(b.searchInput.text.toString())
    }

    fun searchFromInput() = searchText(binding!!.searchInput.text.toString())

    /**
     * Hides the keyboard before searching. The results arrive later through the state observer,
     * not from this call.
     */
    fun searchText(query: String) {
        val input = binding!!.searchInput
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(input.windowToken, 0)
        getViewModel().search(query)
    }

    /**
     * Needs the view, so call it only after onCreateView. SHOW_IMPLICIT lets the system decline to
     * open the keyboard.
     */
    fun focusSearchInput() {
        val input = binding!!.searchInput
        input.requestFocus()
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * The name goes into the history before resultSelector is told and the dialog is dismissed.
     */
    private fun pickResult(place: MapAddressSearchResult) {
        getViewModel().addToHistory(place.name)
        resultSelector?.invoke(place)
        dismiss()
    }
}
