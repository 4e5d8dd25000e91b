/*
 * Runs a trail profile screen: a banner for the unfinished trail, the signed-in user's stats, and
 * a tabbed pager with one trail list per ImportSource. Stored trails and the remote trail pages
 * held in selection are split by their src value into the tab lists and pushed into pagerAdapter
 * through submitTrails. Remote pages are fetched one request at a time. pendingLoad holds the
 * request in flight, and handleLoadResult drops any result whose request no longer matches it.
 * Login state, stored trails and debug settings are LiveData observed for the view's lifetime, and
 * every listener is detached again in onDestroyView.
 */
package app.gpx

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import binding.TrailBinding
import app.boundary.ApiRequests
import app.boundary.CallbackExecutor
import app.boundary.MultiActionHandler
import app.boundary.ResultHandler
import app.boundary.TrackingController
import app.boundary.TrailStore
import app.callbacks.CaseDispatcher
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayoutMediator
import form.FormBuilder
import app.fragment.CallbackDispatcher
import app.location2.NetworkTasks
import app.map2.BaseFragment2
import app.model.Trail
import app.result.PermissionContract
import app.navigate.CallbackWrapper as ChangeObserver
import app.debug.DebugSettings
import units.formatDistance
import com.velvefen.hikely.R

class TrailFragment : BaseFragment2<TrailBinding>() {
    lateinit var photoPickerHelper: FormBuilder
    var emptyView: View? = null
    var progressBar: ProgressBar? = null
    var errorView: View? = null
    var errorText: TextView? = null
    lateinit var pagerAdapter: TrailTabAdapter
    /**
     * Last loaded remote trail data. Its userId is compared with the current user to decide
     * whether a reload is needed, and its trails, hasMore and nextPageNo drive the tab lists and
     * paging.
     */
    var selection: RemoteTrailSnapshot? = null
    /**
     * The single request in flight. A newer request replaces it, so a reply to an older one no
     * longer matches and handleLoadResult ignores it.
     */
    var pendingLoad: RemoteTrailRequest? = null
    var pageChangeCallback: CallbackDispatcher? = null
    var appBarListener: FragmentRef? = null
    var initialTab = 0
    /**
     * Page requested before the view exists. onViewCreated applies it after the default page 1,
     * clamped to a valid tab index.
     */
    var startPage: Int? = null
    /**
     * Incremented after each use, so two requests for the same user and page still carry different
     * ids.
     */
    var requestCounter = 1
    @JvmField
    var pendingRefresh = false
    /**
     * Per-tab flag read by syncPageVisibility; a tab with no entry counts as false.
     */
    val loadingByPage = linkedMapOf<ImportSource, Boolean>()
    /**
     * Registered as a property initializer, so it runs while the fragment is constructed; AndroidX
     * requires registration before the fragment reaches STARTED.
     */
    val resultLauncher =
        registerForActivityResult(PermissionContract(1), ActionHandler(this, 4))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        photoPickerHelper = FormBuilder(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): View {
        val newBinding = TrailBinding.inflate(inflater, container, false)
        binding = newBinding
        val root = newBinding.root
        // Keep the content below the status bar.
        val statusBarHeightId =
            Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
        // Top padding equals the status bar height. getIdentifier returns 0 when the dimen is
        // missing, and then the app's own dimension is used instead.
        root.setPadding(
            root.paddingLeft,
            if (statusBarHeightId > 0) {
                Resources.getSystem().getDimensionPixelSize(statusBarHeightId)
            } else {
                Resources.getSystem().getDimensionPixelOffset(2131099750)
            },
            root.paddingRight,
            root.paddingBottom,
        )
        return root
    }

    override fun onDestroyView() {
        // The fragment outlives its view, so listeners that reference it are removed along with
        // the pager adapter.
        pageChangeCallback?.let { binding!!.viewPager.unregisterOnPageChangeCallback(it) }
        pageChangeCallback = null
        appBarListener?.let { binding!!.appBar.removeOnOffsetChangedListener(it) }
        appBarListener = null
        binding!!.viewPager.adapter = null
        loadingByPage.clear()
        // With pendingLoad cleared, a reply that arrives after the view is gone fails the check in
        // handleLoadResult and is dropped.
        pendingLoad = null
        emptyView = null
        errorView = null
        errorText = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // While recording, the banner stays hidden and its buttons get no listeners.
        if (TrackingController.recordingFlow.value) {
            binding!!.infoContainer.visibility = View.GONE
            return
        }
        val trail = TrailStore.instance.unfinishedTrail
        if(trail != null){
            binding!!.infoContainer.visibility = View.VISIBLE
            var headerStr = com.umeng.analytics.pro.A_2.j(trail.distanceText, " · ", trail.getMoveTimeText())
            // A long title is cut to 10 characters and put before distance and move time. For
            // example, "Mountain Loop Trail" becomes "Mountain L · <distance> · <time>". Shorter
            // titles keep the header from the first call, which has no title.
            if(trail.title.length > 10){
                headerStr = trail.title.substring(0, 10) + " · ${trail.distanceText} · ${trail.getMoveTimeText()}"
            }
            binding!!.headerText.text = headerStr

            // Listeners are set again on each resume; setOnClickListener replaces the previous
            // one.
            binding!!.shareButton.setOnClickListener(ClickActionHandler(this, 9))

            binding!!.favoriteButton.setOnClickListener(ClickActionHandler(this, 10))
        }else{
            binding!!.infoContainer.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        emptyView = binding!!.root.findViewById(R.id.emptyView)
        progressBar = binding!!.progressBar
        pagerAdapter =
            TrailTabAdapter(
                onLoadMore = TrailStateHandler(this, 9),
                onClickTrail = TrailStateHandler(this, 8),
                onPlayTrail = CaseDispatcher(11, this),
            )
        // Keeps every tab page alive off screen, so a list swapped in by submitTrails stays bound
        // while its tab is hidden.
        binding!!.viewPager.offscreenPageLimit = ImportSource.values().size
        binding!!.viewPager.adapter = pagerAdapter
        TabLayoutMediator(
            binding!!.tabLayout,
            binding!!.viewPager,
            com.mapbox.maps.l_2(16),
        ).attach()
        // Opens on page 1 unless startPage is set. With three sources, a startPage of 5 is clamped
        // to 2.
        binding!!.viewPager.setCurrentItem(1, false)
        startPage?.let { pageNo ->
            binding!!.viewPager.setCurrentItem(pageNo.coerceIn(0, ImportSource.values().lastIndex), false)
        }
        pageChangeCallback = CallbackDispatcher(1, this)
        binding!!.viewPager.registerOnPageChangeCallback(pageChangeCallback!!)
        // Sets the delete button for the first page shown, because the page callback only fires on
        // later changes.
        syncPageVisibility()
        appBarListener = FragmentRef(this)
        binding!!.appBar.addOnOffsetChangedListener(appBarListener)
        binding!!.loginPanel.loginButton.setOnClickListener(ClickActionHandler(this, 0))
        binding!!.moreButton.setOnClickListener(ClickActionHandler(this, 1))
        binding!!.backButton.setOnClickListener(ClickActionHandler(this, 2))
        binding!!.editButton.setOnClickListener(ClickActionHandler(this, 3))
        binding!!.deleteButton.setOnClickListener(ClickActionHandler(this, 4))
        binding!!.contentLayout.setOnClickListener(ClickActionHandler(this, 5))
        binding!!.titleView.setOnClickListener(ClickActionHandler(this, 6))
        binding!!.coverImage.setOnClickListener(ClickActionHandler(this, 7))
        val initialTabData = DebugSettings.initialTabData
        // Only the current value is read here, and null falls back to tab 0. Later changes reach
        // the observer registered below.
        initialTab = initialTabData.value ?: 0
        CallbackExecutor.loggedIn.observe(
            viewLifecycleOwner,
            ChangeObserver(TrailStateHandler(this, 4), 8),
        )

        CallbackExecutor.loginStatusView.observe(
            viewLifecycleOwner,
            ChangeObserver(TrailStateHandler(this, 5), 8),
        )

        initialTabData.observe(
            viewLifecycleOwner,
            ChangeObserver(TrailStateHandler(this, 1), 8),
        )
        DebugSettings.refreshData.observe(
            viewLifecycleOwner,
            ChangeObserver(TrailStateHandler(this, 2), 8))

        // Both names refer to the same store instance.
        val trailData = TrailStore.instance
        val currentTrailStore = TrailStore.instance
        trailData.trailsData.observe(viewLifecycleOwner,
            ChangeObserver(TrailStateHandler(this, 0), 8))
        currentTrailStore.currentIdData.observe(viewLifecycleOwner,
            ChangeObserver(TrailStateHandler(this, 3), 8))
        // Applies login state right away. LiveData also sends its current values once the view
        // lifecycle starts, so the handlers above may run again with the same data.
        updateLoginState()
    }

    /**
     * Saves page 0 in startPage so the next onViewCreated also opens it. If a view exists, it
     * jumps there now and expands the app bar.
     */
    fun resetToFirstPage() {
        startPage = 0
        val currentBinding = binding
        if (currentBinding != null) {
            currentBinding.viewPager.setCurrentItem(0.coerceIn(0, ImportSource.values().lastIndex), false)
            binding!!.appBar.setExpanded(true, true)
        }
    }

    /**
     * Returns when no user is set or the user has an empty id. Without force, it skips the load
     * when selection already belongs to this user (hiding the empty and error views) or when a
     * load for this user is in flight. A load from here always fetches page 0 and replaces the
     * data.
     */
    fun refreshCurrentTrail(force: Boolean) {
        val user = CallbackExecutor.userInfo ?: return
        if (user.id.isEmpty()) {
            return
        }
        if (!force) {
            if (selection?.userId == user.id) {
                emptyView?.visibility = View.GONE
                errorView?.visibility = View.GONE
                return
            }
            if (pendingLoad?.userId == user.id) {
                return
            }
        }
        loadTrailPage(user.id, user.openId, 0, false)
    }

    fun handleLoadResult(
        request: RemoteTrailRequest,
        msg: String,
    ) {
        // Stale replies are dropped: the view is gone, or a newer request replaced this one.
        if (binding == null || pendingLoad != request) {
            return
        }
        pendingLoad = null
        val append = request.append
        if (append) {
            progressBar?.visibility = View.GONE
        } else {
            emptyView?.visibility = View.GONE
        }
        // When paging or when this user's data is already shown, msg goes to d_2.K and the error
        // layout stays hidden, so the existing list stays visible.
        if (append || selection?.userId == request.userId) {
            com.bumptech.glide.d_2.K(msg)
            return
        }
        val currentErrorView =
            errorView ?: binding!!.root
                .findViewById<ViewStub>(R.id.errorStub)
                ?.run {
                    // A ViewStub drops its parent once inflated, so a second inflate is skipped.
                    // If neither the stub nor an earlier error view exists, the method returns
                    // without showing msg.
                    if (parent != null) {
                        inflate()
                    }
                    errorView = binding!!.root.findViewById(R.id.errorLayout)
                    errorText = binding!!.root.findViewById(R.id.errorText)
                    binding!!.root.findViewById<Button>(R.id.retryButton)
                        ?.setOnClickListener(ClickActionHandler(this@TrailFragment, 8))
                    errorView
                } ?: return
        errorText?.text = msg
        currentErrorView.visibility = View.VISIBLE
    }

    /**
     * Does nothing for LOCAL. Other tabs fetch the next page only when selection belongs to the
     * current user, reports hasMore, and no request is in flight.
     */
    fun onTabChanged(tab: ImportSource) {
        if (tab == ImportSource.LOCAL) {
            return
        }
        val snapshot = selection ?: return
        val user = CallbackExecutor.userInfo ?: return
        if (snapshot.userId != user.id || !snapshot.hasMore || pendingLoad != null) {
            return
        }
        loadTrailPage(user.id, user.openId, snapshot.nextPageNo, true)
    }

    /**
     * Returns before onViewCreated has built the adapter. Trails with src 2 from both sources go
     * to IMPORT, other stored trails go to LOCAL, and CLOUD is refreshed only on force, with
     * remote src 1 trails that have an id. For example, stored [src 0, src 2] and remote [src 1
     * with id, src 2] give LOCAL 1, CLOUD 1 and IMPORT 2. A remote src 0 trail lands in no tab.
     */
    fun loadTrailLists(force: Boolean) {
        if (!::pagerAdapter.isInitialized) {
            return
        }
        val trails = selection?.let { snapshot -> snapshot.trails } ?: emptyList<Trail>()
        val allTrails = TrailStore.instance.trailsData.value.orEmpty()
        val localOriginTrails = allTrails.filterNot { it.src == 2 }
        submitTrails(ImportSource.LOCAL, localOriginTrails)
        if(force){
            submitTrails(ImportSource.CLOUD, trails.filter { !it.hasNoId() && it.src == 1 })
        }
        submitTrails(
            ImportSource.IMPORT,
            buildList {
                addAll(allTrails.filter { it.src == 2 })
                addAll(trails.filter { it.src == 2 })
            },
        )
    }

    /**
     * A null loggedIn value counts as logged out. The lists are refilled with force in both
     * branches.
     */
    fun updateLoginState() {
        val loggedIn = CallbackExecutor.loggedIn.value
        if (loggedIn == true) {
            binding!!.loginPanel.loginLayout.visibility = View.GONE
            binding!!.coordinatorLayout.visibility = View.VISIBLE
            bindCurrentUser()
            refreshCurrentTrail(false)
        } else {
            binding!!.loginPanel.loginLayout.visibility = View.VISIBLE
            binding!!.coordinatorLayout.visibility = View.GONE
            binding!!.nameText.text = ""
        }
        loadTrailLists(true)
    }

    fun bindCurrentUser() {
        // With no user, every stat shows zero and the default avatar is shown.
        val user = CallbackExecutor.userInfo
        if (user == null) {
            binding!!.nameText.text = ""
            binding!!.displayNameText.text = ""
            binding!!.followerText.text = "0"
            binding!!.fansText.text = "0"
            binding!!.trailCountText.text = "0"
            binding!!.distanceText.text = "0"
            binding!!.coverImage.setImageResource(R.drawable.circle_user)
            return
        }
        binding!!.nameText.text = user.name
        binding!!.displayNameText.text = user.name
        binding!!.followerText.text = user.followerCnt.toString()
        binding!!.fansText.text = user.fansCnt.toString()
        binding!!.trailCountText.text = user.trailCnt.toString()
        binding!!.distanceText.text = "${user.totalDistance.formatDistance()}"
        // Falls back to the small avatar when the full one is empty.
        val avatarUrl = user.getAvatarUrl().ifEmpty { user.getSmallAvatarUrl() }
        if (avatarUrl.isNotEmpty()) {
            Glide.with(binding!!.coverImage.context)
                .load(avatarUrl)
                .placeholder(R.drawable.circle_user)
                .error(R.drawable.circle_user)
                .circleCrop()
                .into(binding!!.coverImage)
        } else {
            // Clearing cancels any Glide load still pending for this view, so it cannot overwrite
            // the default image set next.
            Glide.with(binding!!.coverImage.context)
                .clear(binding!!.coverImage)
            binding!!.coverImage.setImageResource(R.drawable.circle_user)
        }
    }

    fun loadTrailPage(
        userId: String,
        openId: String,
        pageNo: Int,
        append: Boolean,
    ) {
        val request =
            RemoteTrailRequest(
                id = requestCounter++,
                pageNo = pageNo,
                userId = userId,
                append = append,
            )
        // Set before the fetch starts, so any earlier request's reply is dropped from now on.
        pendingLoad = request
        if (append) {
            // Paging shows the bottom progress bar. A first-page load hides the error layout and
            // shows emptyView instead.
            progressBar?.visibility = View.VISIBLE
        } else {
            errorView?.visibility = View.GONE
            emptyView?.visibility = View.VISIBLE
        }
        val params = mapOf(
                "UserId" to userId,
                "OpenId" to openId,
                "PageNo" to pageNo,
            )
        // Both callbacks get the same request object, so anything they report can be checked
        // against pendingLoad.
        NetworkTasks.fetchNetwork(
            ApiRequests.createUserRequest(
                method= "get_user_trail",
                param = params,
                userId = userId,
            ),
            MultiActionHandler(
                6,this,
                request
            ),
            ResultHandler(5,this,request),
        )
    }

    fun submitTrails(
        tab: ImportSource,
        trails: List<Trail>
    ) {
        // The enum ordinal is used as the pager position, so the adapter's page order must match
        // ImportSource order.
        val pos = tab.ordinal
        pagerAdapter.tabLists[tab] = trails
        pagerAdapter.notifyItemChanged(pos)
    }

    fun syncPageVisibility() {
        // Shows the delete button only when the current page's flag is true.
        val currentBinding = binding ?: return
        val current = ImportSource.values()[currentBinding.viewPager.currentItem]
        currentBinding.deleteButton.visibility =
            if (loadingByPage[current] == true) View.VISIBLE else View.GONE
    }

}
