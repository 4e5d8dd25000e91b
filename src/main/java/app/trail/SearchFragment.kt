/*
 * Runs a search screen with two modes: a hotwords mode that shows a grid of suggested words above
 * a foldable block of saved history chips, and a results mode that shows a trail list under filter
 * and sort chips. createRequest builds the API request from shared fields (mode, query,
 * searchFrom, sortKey, sortDescending and three filters), and onLoadError decodes the reply into
 * the adapter that matches the current mode. performSearch, reached from the editor action and the
 * history chips, writes those fields before switching to results mode, showing the loading bar and
 * calling retry; sort chip taps do the same for the sort fields. Panel visibility is switched by
 * showLoadingState, showContentPanel, switchMode and showError, while updateResultLayout waits for
 * layout before updateHistoryFold measures the history chips.
 */
package app.trail

import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.button.MaterialButton

import com.bumptech.glide.e_2
import adapter.TagChipView
import app.binding.DetailBinding
import dispatch.DispatchFunction
import app.boundary.ApiRequests
import app.boundary.EventTracker
import app.common.AppUtils
import app.debug.DebugSettings
import app.io.DispatchingAction
import app.ui.ForwardingHandler
import layouts.ItemListBinding
import app.location2.SharedPrefs
import app.map.search.IndexCallback
import app.map.search.TrailAdapter
import app.map2.LoadableFragment
import app.map2.ToolbarFragment
import app.model.AreaFilter
import app.model.CacheDuration
import app.model.Category
import app.model.HotWord
import com.velvefen.data.model.ListResponse
import app.model.RegionCountry
import app.model.Trail
import app.request.ApiRequest
import app.res.StringResources
import app.sdk.DrawableUtils
import androidx.viewbinding.ViewBindings


import java.util.TreeMap

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Holds its views in the DetailBinding built by onCreateView; every method that uses binding!!
 * assumes onCreateView has run and binding has not been cleared, while showError,
 * renderFilterChips and isSearchPanelShown check for a null binding first.
 */
class SearchFragment : ToolbarFragment<DetailBinding>() {

    /**
     * HOTWORDS_MODE (0) shows hotwords and history, and performSearch sets 1 for results; every
     * check in this class compares only against HOTWORDS_MODE, so any non-zero value behaves as
     * results mode.
     */
    var mode = HOTWORDS_MODE
    /**
     * Tells whether the history chips show all rows; updateHistoryFold resets it to false once the
     * chips fit on one row, so a later overflow starts folded.
     */
    var tagsExpanded = false
    /**
     * Filters for the next results request: companyFilter adds a Co entry, and areaFilter takes
     * priority over regionFilter for both the Region entry and the first chip's label.
     */
    var companyFilter: RegionCountry? = null
    var regionFilter: Category? = null
    var areaFilter: AreaFilter? = null
    lateinit var mHotwordsAdapter: TrackPointAdapter
    lateinit var mResultAdapter: TrailAdapter
    /**
     * Trimmed query and its origin tag ("UserSearch" or "History" from the callers here), both
     * sent in the request body and embedded in its cache key.
     */
    var query = ""
    var searchFrom = "HotWord"
    /**
     * In-memory copy of saved history, newest first; performSearch rebuilds it, clearHistory
     * empties it and renderHistoryTags draws from it.
     */
    var history: List<String> = emptyList()
    /**
     * An empty key means default ordering and sends no SortBy; otherwise the key is sent with -1
     * when sortDescending is true and 1 when it is false.
     */
    var sortKey = ""
    var sortDescending = true
    /**
     * Sort chips in display order, each pairing a string resource for the label with the key sent
     * to the server; the first entry's empty key stands for default ordering and counts as
     * selected whenever sortKey is empty.
     */
    val sortOptions = listOf(
        SortOption(2131755450, ""),
        SortOption(2131755451, "Start"),
        SortOption(2131755447, "Distance"),
        SortOption(2131755448, "TotalTime"),
        SortOption(2131755449, "ElevGain")
    )

    companion object {
        // Only hotwords mode has a constant; results mode is the literal 1 that performSearch
        // passes to switchMode.
        const val HOTWORDS_MODE = 0

        // Folds the history tags to their first row and shows the expand toggle when they wrap.
        @JvmStatic
        fun updateHistoryFold(fragment: SearchFragment) {
            // Runs only while the hotwords panel with history is on screen and the chip container
            // has been laid out with a non-zero width, because the measurement reads each child's
            // top and bottom positions.
            if (fragment.isSearchPanelShown()) {
                if (fragment.binding!!.layoutHistoryTags.width > 0) {
                    val tagsLayout = fragment.binding!!.layoutHistoryTags
                    if (tagsLayout.childCount == 0) {
                        fragment.binding!!.imageView.visibility = View.GONE
                        fragment.binding!!.tagsMask.visibility = View.GONE
                        return
                    }
                    // Rows are told apart by each child's top: children sharing the first child's
                    // top form the first row, and any child placed lower means the chips wrapped.
                    val top = tagsLayout.getChildAt(0).top
                    var hasMoreRows = false
                    var firstRowBottom = 0
                    var j = 0
                    val childCount = tagsLayout.childCount
                    while (j < childCount) {
                        val childAt = tagsLayout.getChildAt(j)
                        val params =
                            childAt.layoutParams as? FlexboxLayout.LayoutParams
                        // A row's bottom includes the bottom margin, so the collapsed height keeps
                        // the gap under the first row. Example: chips at top 0 with bottom 36 and
                        // a bottom margin of 8 give firstRowBottom 44, and a chip whose top is 44
                        // sets hasMoreRows.
                        val childBottom = childAt.bottom + (params?.bottomMargin
                            ?: 0)
                        if (childAt.top == top) {
                            firstRowBottom = Math.max(firstRowBottom, childBottom)
                        } else if (childAt.top > top) {
                            hasMoreRows = true
                        }
                        j++
                    }
                    if (!hasMoreRows) {
                        fragment.tagsExpanded = false
                    }
                    // The toggle and the mask appear only when there is a second row to reveal;
                    // the toggle's icon and content description follow the expanded flag.
                    fragment.binding!!.imageView.visibility =
                        if (hasMoreRows) View.VISIBLE else View.GONE
                    fragment.binding!!.tagsMask.visibility =
                        if (hasMoreRows) View.VISIBLE else View.GONE
                    fragment.binding!!.imageView.setImageResource(
                        if (fragment.tagsExpanded)
                            2131165424
                        else
                            2131165420
                    )
                    fragment.binding!!.imageView.contentDescription = StringResources.getString(
                        if (fragment.tagsExpanded)
                            2131755454
                        else
                            2131755455
                    )
                    // When folded with wrapped rows, the container height is clamped to
                    // firstRowBottom so the later rows are clipped; when expanded or single-row it
                    // goes back to WRAP_CONTENT, and requestLayout schedules the pass that applies
                    // the new height.
                    val layoutParams = tagsLayout.layoutParams
                    layoutParams.height =
                        if (fragment.tagsExpanded || !hasMoreRows) ViewGroup.LayoutParams.WRAP_CONTENT else firstRowBottom
                    tagsLayout.layoutParams = layoutParams
                    tagsLayout.requestLayout()
                }
            }
        }
    }

    /**
     * Posted to the input's message queue so that focus and the soft keyboard are requested after
     * the view is attached and laid out; called once hotwords have loaded and when an empty query
     * is submitted.
     */
    fun focusSearchInput() {
        val searchInput = binding!!.toolbar.searchInput
        searchInput.post {
            searchInput.requestFocus()
            requireContext().getSystemService(InputMethodManager::class.java)!!
                .showSoftInput(searchInput, 0)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // These base-class flags are set in onCreate, before any view of this fragment exists.
        showToolbar = true
        showLoading = false
        useErrorStub = false
        // Both adapters are built once per fragment instance, so they outlive view recreation, and
        // onViewCreated attaches them to each new pair of lists.
        mHotwordsAdapter = TrackPointAdapter(DispatchFunction(20, this))
        mResultAdapter = TrailAdapter(ArrayList(), 1).also {
            // A tap on a result first hides the keyboard, then hands the tapped index to
            // ForwardingHandler.
            it.listener = IndexCallback { index -> hideKeyboard(); ForwardingHandler(5, this).onSelect(index) }
        }
    }

    /**
     * Hides the error panel (sectionTwo), the hotwords scroll and the results section together so
     * that only the progress bar shows; showContentPanel or showError later brings back a single
     * panel.
     */
    fun showLoadingState() {
        binding!!.sectionTwo.visibility = View.GONE
        binding!!.detailScroll.visibility = View.GONE
        binding!!.sectionOne.visibility = View.GONE
        binding!!.loadingBar.visibility = View.VISIBLE
    }

    /**
     * Inflates the layout and looks up each required view in a fixed order, setting missingId
     * before each lookup so that a failure reports the first missing view by its resource name.
     * Some views are only checked for presence and are not stored in DetailBinding.
     */
    override fun onCreateView(
        inflater: LayoutInflater, group: ViewGroup?): View {
        val view: View =
            inflater.inflate(2131427393, group, false)
        var missingId = 2131230916
        val actionButton = ViewBindings.findChildViewById<View>(view, 2131230916) as MaterialButton?
        if (actionButton != null) {
            missingId = 2131230922
            val imageView = ViewBindings.findChildViewById<View>(view, 2131230922) as ImageView?
            if (imageView != null) {
                missingId = 2131231025
                if ((ViewBindings.findChildViewById<View>(view, 2131231025) as LinearLayout?) != null) {
                    missingId = 2131231160
                    if ((ViewBindings.findChildViewById<View>(view, 2131231160) as LinearLayout?) != null) {
                        missingId = 2131231191
                        val toolbarView = ViewBindings.findChildViewById<View>(view, 2131231191)
                        if (toolbarView != null) {
                            var toolbarMissingId = 2131230864
                            // Toolbar children are looked up inside toolbarView with their own
                            // tracker; if one of them is missing, the block falls through to the
                            // NullPointerException that names that toolbar ID.
                            run toolbarCheck@{
                                val clearButton = ViewBindings.findChildViewById<View>(toolbarView, 2131230864) as ImageButton?
                                if (clearButton != null) {
                                    toolbarMissingId = 2131231110
                                    val searchInput = ViewBindings.findChildViewById<View>(toolbarView, 2131231110) as EditText?
                                    if (searchInput != null) {
                                        toolbarMissingId = 2131231229
                                        if ((ViewBindings.findChildViewById<View>(toolbarView, 2131231229) as ImageView?) != null) {
                                            toolbarMissingId = 2131231233
                                            if ((ViewBindings.findChildViewById<View>(toolbarView, 2131231233) as ImageView?) != null) {
                                                toolbarMissingId = 2131231597
                                                if (ViewBindings.findChildViewById<View>(toolbarView, 2131231597) != null) {
                                                    toolbarMissingId = 2131231817
                                                    if ((ViewBindings.findChildViewById<View>(toolbarView, 2131231817) as TextView?) != null) {
                                                        toolbarMissingId = 2131231836
                                                        val cancelText = ViewBindings.findChildViewById<View>(toolbarView, 2131231836) as TextView?
                                                        if (cancelText != null) {
                                                            // Only the clear button, the input and the cancel
                                                            // text go into ItemListBinding; the other toolbar
                                                            // views are required to exist but are not kept.
                                                            val toolbar = ItemListBinding(clearButton, searchInput, cancelText)
                                                            missingId = 2131231251
                                                            val filtersContainer = ViewBindings.findChildViewById<View>(view, 2131231251) as LinearLayout?
                                                            if (filtersContainer != null) {
                                                                missingId = 2131231257
                                                                val historyLayout = ViewBindings.findChildViewById<View>(view, 2131231257) as LinearLayout?
                                                                if (historyLayout != null) {
                                                                    missingId = 2131231258
                                                                    val layoutHistoryTags = ViewBindings.findChildViewById<View>(view, 2131231258) as FlexboxLayout?
                                                                    if (layoutHistoryTags != null) {
                                                                        missingId = 2131231265
                                                                        val sectionOne = ViewBindings.findChildViewById<View>(view, 2131231265) as LinearLayout?
                                                                        if (sectionOne != null) {
                                                                            missingId = 2131231267
                                                                            if ((ViewBindings.findChildViewById<View>(view, 2131231267) as FrameLayout?) != null) {
                                                                                missingId = 2131231268
                                                                                val sectionTwo = ViewBindings.findChildViewById<View>(view, 2131231268) as LinearLayout?
                                                                                if (sectionTwo != null) {
                                                                                    missingId = 2131231458
                                                                                    val loadingBar = ViewBindings.findChildViewById<View>(view, 2131231458) as ProgressBar?
                                                                                    if (loadingBar != null) {
                                                                                        missingId = 2131231480
                                                                                        val listView = ViewBindings.findChildViewById<View>(view, 2131231480) as RecyclerView?
                                                                                        if (listView != null) {
                                                                                            missingId = 2131231481
                                                                                            val gridView = ViewBindings.findChildViewById<View>(view, 2131231481) as RecyclerView?
                                                                                            if (gridView != null) {
                                                                                                missingId = 2131231516
                                                                                                if ((ViewBindings.findChildViewById<View>(view, 2131231516) as HorizontalScrollView?) != null) {
                                                                                                    missingId = 2131231517
                                                                                                    val detailScroll = ViewBindings.findChildViewById<View>(view, 2131231517) as NestedScrollView?
                                                                                                    if (detailScroll != null) {
                                                                                                        missingId = 2131231708
                                                                                                        val nameText = ViewBindings.findChildViewById<View>(view, 2131231708) as TextView?
                                                                                                        if (nameText != null) {
                                                                                                            missingId = 2131231728
                                                                                                            val emptyView = ViewBindings.findChildViewById<View>(view, 2131231728) as TextView?
                                                                                                            if (emptyView != null) {
                                                                                                                missingId = 2131231734
                                                                                                                if ((ViewBindings.findChildViewById<View>(view, 2131231734) as TextView?) != null) {
                                                                                                                    missingId = 2131231735
                                                                                                                    if ((ViewBindings.findChildViewById<View>(view, 2131231735) as TextView?) != null) {
                                                                                                                        missingId = 2131231763
                                                                                                                        val errorText = ViewBindings.findChildViewById<View>(view, 2131231763) as TextView?
                                                                                                                        if (errorText != null) {
                                                                                                                            missingId = 2131231879
                                                                                                                            val tagsMask = ViewBindings.findChildViewById<View>(view, 2131231879)
                                                                                                                            if (tagsMask != null) {
                                                                                                                                // The inflated root must be a ConstraintLayout,
                                                                                                                                // otherwise this cast throws.
                                                                                                                                val rootLayout: ConstraintLayout = view as ConstraintLayout
                                                                                                                                binding = DetailBinding(
                                                                                                                                    rootLayout,
                                                                                                                                    actionButton,
                                                                                                                                    imageView,
                                                                                                                                    toolbar,
                                                                                                                                    filtersContainer,
                                                                                                                                    historyLayout,
                                                                                                                                    layoutHistoryTags,
                                                                                                                                    sectionOne,
                                                                                                                                    sectionTwo,
                                                                                                                                    loadingBar,
                                                                                                                                    listView,
                                                                                                                                    gridView,
                                                                                                                                    detailScroll,
                                                                                                                                    nameText,
                                                                                                                                    emptyView,
                                                                                                                                    errorText,
                                                                                                                                    tagsMask
                                                                                                                                )
                                                                                                                                // Only the top padding is replaced: it becomes the
                                                                                                                                // system status bar height when the platform
                                                                                                                                // dimension exists (an identifier above 0),
                                                                                                                                // otherwise a fallback dimension. Left, right and
                                                                                                                                // bottom padding keep their current values.
                                                                                                                                rootLayout.setPadding(
                                                                                                                                    rootLayout.paddingLeft,
                                                                                                                                    Resources.getSystem().getIdentifier(
                                                                                                                                        "status_bar_height",
                                                                                                                                        "dimen", "android"
                                                                                                                                    ).takeIf { it > 0 }?.let {
                                                                                                                                        Resources.getSystem()
                                                                                                                                            .getDimensionPixelSize(
                                                                                                                                                it
                                                                                                                                            )
                                                                                                                                    }
                                                                                                                                        ?: Resources
                                                                                                                                            .getSystem()
                                                                                                                                            .getDimensionPixelOffset(
                                                                                                                                                2131099750
                                                                                                                                            ),
                                                                                                                                    rootLayout.paddingRight,
                                                                                                                                    rootLayout.paddingBottom
                                                                                                                                )
                                                                                                                                return binding!!.root
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            // Reached when every toolbar view exists but a later
                                                            // outer view is missing; leaving the block skips the
                                                            // toolbar exception, so the outer throw reports
                                                            // missingId.
                                                            return@toolbarCheck
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                throw NullPointerException(
                                    "Missing required view with ID: ${toolbarView.resources.getResourceName(
                                        toolbarMissingId
                                    )}"
                                )
                            }
                        }
                    }
                }
            }
        }
        // Reached for a missing outer view; missingId then holds the ID of the first lookup that
        // returned null.
        throw NullPointerException(
            "Missing required view with ID: ${view.resources.getResourceName(
                missingId
            )}"
        )
    }

    /**
     * Page tracking comes in pairs under the same "Search" name: the end is recorded on pause and
     * the start on resume.
     */
    override fun onPause() {
        EventTracker.trackPageEnd("Search")
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        EventTracker.trackPageStart("Search")
        // Recomputes the history fold each time the screen resumes.
        updateResultLayout()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // The callback hides the keyboard, disables itself and dispatches back again. Disabling
        // must come first, because while the callback is enabled the dispatcher would hand the
        // same press straight back to it. Registering it with viewLifecycleOwner removes it
        // together with the view.
        val backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                hideKeyboard()
                isEnabled = false
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
        // History must be loaded before renderHistoryTags, which draws from the history field;
        // switchMode(0) then shows the hotwords panel.
        history = AppUtils.loadSearchHistory()
        renderHistoryTags()
        switchMode(0)
        binding!!.toolbar.cancelText.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
        // Any editor action, whatever its ID, submits the search and returns true to consume the
        // event.
        binding!!.toolbar.searchInput.setOnEditorActionListener { _, _, _ ->
            this.onSearchSubmitted()
            true
        }
        binding!!.toolbar.searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                binding!!.toolbar.clearButton.visibility =
                    if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })
        // The watcher reacts only to later edits, so the clear button's starting visibility is set
        // here from whatever text the input already holds.
        val clearButton = binding!!.toolbar.clearButton
        val text = binding!!.toolbar.searchInput.text
        clearButton.visibility = if (text == null || TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
        // Clearing the text fires the watcher, which hides the button again.
        binding!!.toolbar.clearButton.setOnClickListener { binding!!.toolbar.searchInput.setText("") }
        // listView shows the hotwords in two columns, and gridView shows trail results in a
        // vertical single-column list (orientation 1 is vertical).
        binding!!.listView.layoutManager = GridLayoutManager(requireActivity(), 2)
        binding!!.listView.adapter = mHotwordsAdapter
        binding!!.gridView.layoutManager = LinearLayoutManager(
            view.context, 1, false
        )
        binding!!.gridView.adapter = mResultAdapter
        // Filter chips are built here so they exist before the first search; switchMode and chip
        // taps rebuild them later.
        renderFilterChips()
        // nameText clears the saved history; renderHistoryTags disables it while the history is
        // empty.
        binding!!.nameText.setOnClickListener { clearHistory() }
        // Toggling flips tagsExpanded and then measures again; scroll changes in detailScroll also
        // rerun the fold.
        binding!!.imageView.setOnClickListener { tagsExpanded = !tagsExpanded; updateHistoryFold(this@SearchFragment) }
        binding!!.detailScroll.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
            updateHistoryFold(this@SearchFragment)
        })
        // The error panel's button switches to the loading state before retrying.
        binding!!.actionButton.setOnClickListener {
            showLoadingState()
            retry()
        }
    }

    /**
     * Builds a cached request for either mode. Hotwords use the fixed cache key "list-hotwords"
     * and an empty Query. Results send Query, PageNo 0 and From, plus optional SortBy and Filter
     * maps, with a cache key spelled from the same values so that each distinct search is cached
     * separately.
     */
    override fun createRequest(): ApiRequest {
        val duration = CacheDuration.MINUTE
        if (mode == HOTWORDS_MODE) {
            val cacheKey = "list-" + "hotwords"
            val params = mapOf("Query" to "")
            return ApiRequests.createRequestWithToken(
                ApiRequests.searchUrl, "hotwords", params,
                cacheKey, duration, 30
            )
        }
        val query = this.query
        val from = this.searchFrom
        // The sort map holds at most one entry, the key mapped to -1 for descending or 1 for
        // ascending. Example: sortKey "Distance" with sortDescending false gives {Distance: 1}.
        val sortParts: Map<String, Int> = if (this.sortKey.isEmpty()) {
            emptyMap()
        } else {
            mapOf(this.sortKey to if (this.sortDescending) -1 else 1)
        }
        val filterParts = LinkedHashMap<String, Int>()
        val company = this.companyFilter
        // The company code is added as Co only when it is positive; a zero or negative code adds
        // nothing.
        if (company != null) {
            (if (company.code <= 0) null else company)?.let { filterParts["Co"] = it.code }
        }
        // The area code wins over the region code, and the result becomes Region only when it is
        // positive, so a missing or zero code sends no Region entry.
        val areaCode: Int = areaFilter?.code
            ?: regionFilter?.code
            ?: 0
        areaCode.takeIf { it > 0 }?.let { filterParts["Region"] = it }
        // TreeMap sorts the keys, so the cache key lists its entries in alphabetical key order.
        // Example: query "lake", from "UserSearch", sort Distance descending, Co 3 and Region 12
        // give "list-search-lake-0-UserSearch-Distance:-1-Co:3,Region:12".
        val sortPart = TreeMap(sortParts).entries.joinToString(",") { "${it.key}:${it.value}" }
        val filterPart = TreeMap(filterParts).entries.joinToString(",") { "${it.key}:${it.value}" }
        val cacheKey = "list-search-$query-0-$from-$sortPart-$filterPart"
        val searchKeywords = mutableMapOf<String, Any>(
            "Query" to query,
            "PageNo" to 0,
            "From" to from
        )
        // Empty maps are left out of the body entirely, so a default sort with no filters sends
        // only Query, PageNo and From.
        if (sortParts.isNotEmpty()) {
            searchKeywords["SortBy"] = sortParts
        }
        if (filterParts.isNotEmpty()) {
            searchKeywords["Filter"] = filterParts
        }
        return ApiRequests.createRequestWithToken(
            ApiRequests.searchUrl, "search", searchKeywords,
            cacheKey, duration, 30
        )
    }

    /**
     * With no view left, only the loading flag is cleared. Otherwise the base loading and error
     * views are hidden, every panel of this screen except sectionTwo is hidden, and errorText gets
     * one of two messages chosen by the connected flag.
     */
    override fun showError(error: String) {
        if (binding == null) {
            loading = false
            return
        }
        loadingView?.visibility = View.GONE
        setErrorVisibility(View.GONE)
        contentView?.visibility = View.VISIBLE
        binding!!.loadingBar.visibility = View.GONE
        binding!!.detailScroll.visibility = View.GONE
        binding!!.sectionOne.visibility = View.GONE
        binding!!.errorText.text =
            if (e_2.n().connected) StringResources.getString(
                2131755458
            ) else StringResources.getString(2131755362)
        binding!!.sectionTwo.visibility = View.VISIBLE
        loading = false
    }

    /**
     * Decodes a response body into the adapter for the current mode and ignores a null body, so
     * the mode must still be the one createRequest used for that request. showContentPanel runs
     * first to remove the loading bar and the error panel.
     */
    override fun onLoadError(response: String?) {
        if (response == null) {
            return
        }
        showContentPanel()
        val json = LoadableFragment.json
        if (mode == HOTWORDS_MODE) {
            val hotwords = json.decodeFromString(ListResponse.serializer(HotWord.serializer()), response).list
            mHotwordsAdapter.submitList(hotwords)
            // Focus returns to the input once the hotwords are showing, which also opens the
            // keyboard.
            focusSearchInput()
            return
        }
        val trails = json.decodeFromString(ListResponse.serializer(Trail.serializer()), response).list
        // Items are replaced in full and the whole list is redrawn; an empty result swaps gridView
        // for emptyView.
        mResultAdapter.items.clear()
        mResultAdapter.items.addAll(
            trails
        )
        mResultAdapter.notifyDataSetChanged()
        val empty = trails.isEmpty()
        binding!!.gridView.visibility =
            if (!empty) View.VISIBLE else View.GONE
        binding!!.emptyView.visibility =
            if (empty) View.VISIBLE else View.GONE
    }

    override fun onBackButtonReady() {
        // backButton must already be set when this runs, because it is dereferenced with !!.
        backButton!!.visibility = View.VISIBLE
    }

    override fun onPageReady() {
        AppUtils.updateStatusBar(activity, false)
    }

    /**
     * True only when the fragment is added, its view exists, hotwords mode is on, and both the
     * history section and the hotwords scroll are visible. Every fold measurement is gated on this
     * check, so no measurement runs on a hidden or detached layout.
     */
    fun isSearchPanelShown(): Boolean {
        val binding = binding
        return isAdded && binding != null &&
            mode == HOTWORDS_MODE &&
            binding.historyLayout.visibility == View.VISIBLE &&
            binding.detailScroll.visibility == View.VISIBLE
    }

    /**
     * Clears focus from the input and hides the keyboard through the input's window token; it
     * needs a live binding.
     */
    fun hideKeyboard() {
        val editText = binding!!.toolbar.searchInput
        editText.clearFocus()
        requireContext().getSystemService(
            InputMethodManager::class.java
        )!!.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    /**
     * Runs a search for a query string. A blank query does nothing, and the two debug strings only
     * flip DebugSettings.debugMode and close the keyboard, with no search and no change to
     * history.
     */
    fun performSearch(query: String, from: String, updateInput: Boolean) {
        val trimmed = query.trim()
        if (trimmed.isEmpty()) {
            return
        }
        if (trimmed == "**debug") {
            DebugSettings.debugMode = true
            hideKeyboard()
            return
        }
        if (trimmed == "##debug") {
            DebugSettings.debugMode = false
            hideKeyboard()
            return
        }
        // History taps pass updateInput true, so the input shows the tapped text with the cursor
        // at its end; typed searches already show their text.
        if (updateInput) {
            binding!!.toolbar.searchInput.setText(trimmed)
            binding!!.toolbar.searchInput.setSelection(trimmed.length)
        }
        // query and searchFrom are stored before the retry below so the new request uses them; the
        // tracked action name is "Search" followed by from, for example "SearchHistory".
        this.query = trimmed
        this.searchFrom = from
        EventTracker.trackUserAction("Search$from")
        val historyEntry = trimmed.trim()
        val updatedHistory: List<String>
        if (historyEntry.isEmpty()) {
            updatedHistory = AppUtils.loadSearchHistory()
        } else {
            // Newest entry first, without duplicates, at most 20 entries.
            updatedHistory = buildList {
                // Example: saved history [a, b, c] and a search for b give [b, a, c]; a 21st
                // distinct entry pushes out the oldest one.
                add(historyEntry)
                addAll(AppUtils.loadSearchHistory().filter { it != historyEntry })
            }.take(20)
            // The list is stored as a JSON string list under "search_history_key", the same key
            // that clearHistory removes.
            if (updatedHistory.isEmpty()) {
                SharedPrefs.remove("search_history_key")
            } else {
                val encodedHistory = DebugSettings.json.encodeToString(
                    ListSerializer(String.serializer()), updatedHistory
                )
                SharedPrefs.putString("search_history_key", encodedHistory)
            }
        }
        // The order matters: the history chips are redrawn, then the screen switches to results,
        // shows the loading bar and calls retry, and the keyboard closes last.
        history = updatedHistory
        renderHistoryTags()
        switchMode(1)
        showLoadingState()
        retry()
        hideKeyboard()
    }

    /**
     * An error panel that is still showing is first dismissed by showContentPanel, which reveals
     * the old mode's panel; the branches below then set the panels for the new mode.
     */
    fun switchMode(newMode: Int) {
        if (binding!!.sectionTwo.visibility == View.VISIBLE) {
            showContentPanel()
        }
        mode = newMode
        if (newMode == HOTWORDS_MODE) {
            binding!!.detailScroll.visibility = View.VISIBLE
            binding!!.sectionOne.visibility = View.GONE
            // Entering hotwords mode reruns the history fold once the scroll view has been laid
            // out.
            updateResultLayout()
            return
        }
        binding!!.detailScroll.visibility = View.GONE
        binding!!.sectionOne.visibility = View.VISIBLE
        // Results mode starts with the list visible and the empty message hidden until onLoadError
        // decides; the chips are rebuilt to reflect the current filters.
        binding!!.emptyView.visibility = View.GONE
        binding!!.gridView.visibility = View.VISIBLE
        renderFilterChips()
    }

    /**
     * Hides the loading bar and the error panel and shows the current mode's panel. It does not
     * hide the other mode's panel; switchMode and showLoadingState take care of that.
     */
    fun showContentPanel() {
        binding!!.loadingBar.visibility = View.GONE
        binding!!.sectionTwo.visibility = View.GONE
        if (mode == HOTWORDS_MODE) {
            binding!!.detailScroll.visibility = View.VISIBLE
        } else {
            binding!!.sectionOne.visibility = View.VISIBLE
        }
    }

    /**
     * Rebuilds the chip row from scratch, one filter chip followed by one chip per sort option,
     * and does nothing once the view is gone.
     */
    fun renderFilterChips() {
        val hBinding = binding ?: return
        hBinding.filtersContainer.removeAllViews()

        // The first chip's label prefers the area name, then the region name, then the company's
        // localized name, then a default string; the chip is drawn as active only when a company
        // filter is set.
        val categoryText = when {
            areaFilter != null -> areaFilter!!.name
            regionFilter != null -> regionFilter!!.name
            else -> companyFilter?.localizedName ?: StringResources.getString(2131755452)
        }
        hBinding.filtersContainer.addView(
            createTagView(
                categoryText,
                companyFilter != null,
                2131165379
            ) {
                // The filter chip closes the keyboard before invoking DispatchingAction.
                hideKeyboard()
                DispatchingAction(16, this).invoke()
            }
        )

        sortOptions.forEach { sort ->
            val selected = sortKey == sort.key
            // The default option never shows an icon, and neither does an unselected option; a
            // selected option shows one of two icons depending on direction, tinted to match its
            // text in createTagView.
            val iconRes = when {
                sort.key.isEmpty() || !selected -> 0
                sortDescending -> 2131165379
                else -> 2131165380
            }
            hBinding.filtersContainer.addView(
                createTagView(StringResources.getString(sort.labelRes), selected, iconRes) {
                    // Tapping the default option resets sorting, tapping the selected option flips
                    // its direction, and tapping another option selects it as descending. Example:
                    // tapping Distance twice gives Distance:-1 and then Distance:1.
                    when {
                        sort.key.isEmpty() -> {
                            sortKey = ""
                            sortDescending = true
                        }
                        sortKey == sort.key -> sortDescending = !sortDescending
                        else -> {
                            sortKey = sort.key
                            sortDescending = true
                        }
                    }
                    // The row is rebuilt to show the new selection. A new request is made only in
                    // results mode; in hotwords mode the choice waits for the next search.
                    renderFilterChips()
                    if (mode != HOTWORDS_MODE) {
                        showLoadingState()
                        retry()
                    }
                }
            )
        }
    }

    /**
     * Redraws the history chips from the history field, then reruns the fold through
     * updateResultLayout.
     */
    fun renderHistoryTags() {
        val empty = history.isEmpty()
        val hasHistory = !empty
        binding!!.historyLayout.visibility = if (!empty) View.VISIBLE else View.GONE
        binding!!.nameText.isEnabled = hasHistory
        // With no history, the clear control is disabled and dimmed to half opacity.
        binding!!.nameText.alpha = if (!empty) 1f else 0.5f

        if (empty) {
            binding!!.layoutHistoryTags.removeAllViews()
            binding!!.imageView.visibility = View.GONE
            binding!!.tagsMask.visibility = View.GONE
            // Any height clamped by an earlier fold is reset, so the next history starts unfolded
            // before it is measured.
            val layoutParams = binding!!.layoutHistoryTags.layoutParams
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            binding!!.layoutHistoryTags.layoutParams = layoutParams
            return
        }

        binding!!.layoutHistoryTags.removeAllViews()
        history.forEach { entry ->
            binding!!.layoutHistoryTags.addView(
                TagChipView(requireContext(), null).apply {
                    text = entry
                    maxWidth = e_2.k(96)
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    setTextColor(requireContext().getColor(2131035129))
                    setPadding(e_2.k(12), e_2.k(6), e_2.k(12), e_2.k(6))
                    background = requireContext().getDrawable(2131165602)
                    // End and bottom margins space the chips apart; updateHistoryFold counts the
                    // bottom margin in the row bottom it measures.
                    layoutParams = FlexboxLayout.LayoutParams(-2, -2).apply {
                        setMargins(0, 0, e_2.k(8), e_2.k(8))
                    }
                    // Tapping a chip runs that entry as a search again, moves it to the front of
                    // the history and writes it into the input.
                    setOnClickListener { performSearch(entry, "History", true) }
                }
            )
        }
        updateResultLayout()
    }

    /**
     * Builds one pill-shaped chip for the filter row. active switches the text to bold and uses
     * the active color for the text, the outline and the icon tint; an iconRes of 0 gives no end
     * icon.
     */
    fun createTagView(
        label: String,
        active: Boolean,
        iconRes: Int,
        onClick: () -> Unit
    ): TagChipView {
        val activeColor = requireContext().getColor(2131034269)
        val normalColor = requireContext().getColor(2131035129)
        val textColor = if (active) activeColor else normalColor
        return TagChipView(requireContext(), null).apply {
            this.text = label
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            minWidth = e_2.k(48)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTypeface(typeface, if (active) Typeface.BOLD else Typeface.NORMAL)
            setTextColor(textColor)
            setPadding(e_2.k(12), e_2.k(8), e_2.k(12), e_2.k(8))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                marginEnd = e_2.k(8)
            }
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = e_2.k(18).toFloat()
                setColor(requireContext().getColor(2131035124))
                setStroke(
                    e_2.k(1),
                    requireContext().getColor(if (active) 2131034269 else 2131035126)
                )
            }
            val iconDrawable = if (iconRes != 0) {
                // The drawable is mutated before tinting, so the tint applies only to this chip's
                // copy and not to state shared with other users of the same resource.
                DrawableUtils.getDrawable(context, iconRes)?.mutate()
            } else {
                null
            }
            iconDrawable?.setTint(textColor)
            // The icon sits at the end in layout direction; passing null clears any icon.
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, iconDrawable, null)
            compoundDrawablePadding = e_2.k(4)
            setOnClickListener { onClick() }
        }
    }

    /**
     * An empty or blank input returns to hotwords mode and focuses the input again; anything else
     * searches with from "UserSearch" and leaves the input text as typed.
     */
    fun onSearchSubmitted() {
        val searchQuery = binding!!.toolbar.searchInput.text.toString().trim()
        if (searchQuery.isEmpty()) {
            query = ""
            switchMode(0)
            focusSearchInput()
        } else {
            performSearch(searchQuery, "UserSearch", false)
        }
    }

    /**
     * Clears both the in-memory list and the stored preference, then redraws, which hides the
     * history section.
     */
    fun clearHistory() {
        history = emptyList()
        SharedPrefs.remove("search_history_key")
        renderHistoryTags()
    }

    /**
     * Reruns the history fold only after the views are laid out. If detailScroll has not been laid
     * out or has a layout pending, a one-shot listener calls this method again after the next
     * layout. Otherwise the fold runs at once when the chip container is ready, or a one-shot
     * listener runs it after the container's next layout.
     */
    fun updateResultLayout() {
        if (isSearchPanelShown()) {
            val scrollView = binding!!.detailScroll
            if (!scrollView.isLaidOut || scrollView.isLayoutRequested) {
                scrollView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View, left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        // Each listener removes itself first, so it fires once and listeners do
                        // not pile up across calls.
                        v.removeOnLayoutChangeListener(this)
                        updateResultLayout()
                    }
                })
                return
            }
            if (isSearchPanelShown()) {
                val tagsLayout = binding!!.layoutHistoryTags
                if (tagsLayout.isLaidOut && !tagsLayout.isLayoutRequested) {
                    updateHistoryFold(this)
                    return
                }
                tagsLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View, left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        v.removeOnLayoutChangeListener(this)
                        updateHistoryFold(this@SearchFragment)
                    }
                })
                return
            }
        }
    }
}
