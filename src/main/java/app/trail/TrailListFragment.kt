/*
 * Shows the trails of one trail list in a RecyclerView on a toolbar page. onCreate takes the list
 * from AppSettings.trailListRef and the source labels from the arguments, then builds the adapter;
 * onViewCreated attaches that adapter, so onCreate must run first. createRequest builds the
 * list-detail request for the logged-in user. onLoadError decodes the response text into trails,
 * replaces the adapter's rows with them and passes their ids on with the list id. A tap opens a
 * trail's page, and a long press lays the trail over the page in a 3D view.
 */
package app.trail

import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.ListBinding
import app.boundary.ApiRequests
import app.boundary.CallbackExecutor
import app.common.AppUtils
import app.cronet.ipc.ListUtils
import app.map.search.SearchAdapter
import app.request.ApiRequest
import com.bumptech.glide.AppSettings
import app.map2.LoadableFragment
import app.map2.ToolbarFragment
import com.velvefen.data.model.ListResponse
import app.model.Trail
import app.model.TrailList

class TrailListFragment : ToolbarFragment<ListBinding?>() {
    lateinit var mListAdapter: SearchAdapter
    /**
     * AppSettings.trailListRef must be set before this fragment is created, because onCreate reads
     * traillist.title straight away.
     */
    lateinit var traillist: TrailList

    /**
     * These source labels are passed on whenever a trail is opened; matching arguments replace the
     * defaults.
     */
    var sourceSection: String = "Trails"
    var sourceSubSection: String = "UserTrailList"
    var sourceParam: String = "Unknown"

    /** Opens [trail]'s detail page, opened from this list. */
    fun openTrail(trail: Trail) = ListUtils.openTrail(requireActivity(), trail, sourceSection, sourceSubSection, sourceParam)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        val listBinding = ListBinding.inflate(inflater, container, false)
        binding = listBinding

        // Keep the content below the status bar.
        val root = listBinding.root
        val paddingLeft = root.paddingLeft
        // The top padding is the system status bar height when the platform defines that
        // dimension, and a fixed resource dimension otherwise.
        val statusBarId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
        root.setPadding(
            paddingLeft,
            if (statusBarId > 0) Resources.getSystem().getDimensionPixelSize(statusBarId)
            else Resources.getSystem().getDimensionPixelOffset(2131099750),
            root.paddingRight,
            root.paddingBottom
        )

        return binding!!.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        binding!!.recyclerView.setLayoutManager(LinearLayoutManager(getContext()))
        // The adapter was built in onCreate, which runs before this method.
        binding!!.recyclerView.setAdapter(mListAdapter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val list = AppSettings.trailListRef
        if (list != null) {
            traillist = list
        }

        val bundle = arguments
        if (bundle != null) {
            // Each label keeps its default when the argument bundle lacks its key.
            sourceSection = bundle.getString("source-section", sourceSection)
            sourceSubSection = bundle.getString("source-sub-sec", sourceSubSection)
            sourceParam = bundle.getString("source-param", sourceParam)
        }

        pageTitle = traillist.title

        // The adapter starts empty; rows arrive in onLoadError.
        val adapter = SearchAdapter(ArrayList<Trail>())
        mListAdapter = adapter
        adapter.onItemClick = { trail: Trail -> openTrail(trail) }
        adapter.onItemLongClick = { trail: Trail -> showTrailOptions(trail) }
    }

    override fun createRequest(): ApiRequest? {
        val session = CallbackExecutor.userInfo
        // No request is made without a logged-in user who has a non-empty id.
        if (session == null || session.id.isEmpty()) {
            return null
        }
        val list = traillist
        val map = mapOf(
            "Id" to list.id,
            "UserId" to session.id,
            "OpenId" to session.openId,
            "PageNo" to 0
        )
        return ApiRequests.createTrailListRequest(
            "list_detail",
            traillist.id,
            map,
            true
        )
    }

    override fun onLoadError(response: String?) {
        // A null response leaves the current rows untouched.
        if (response == null) {
            return
        }

        val trailListJson = LoadableFragment.json.decodeFromString(
            ListResponse.serializer(Trail.serializer()),
            response
        ).list

        val adapter = mListAdapter
        (adapter.dataset as MutableList<Trail?>).clear()
        adapter.notifyDataSetChanged()

        mListAdapter.addTrails(trailListJson)

        val list = traillist
        // Collects the trail ids in the order they were received.
        val arrayList = ArrayList<String>(trailListJson.size)
        for (trail in trailListJson) {
            arrayList.add(trail.id)
        }
        com.google.android.gms.common.k_2.t("add", list.id, arrayList)
    }

    protected override fun onBackButtonReady() {
        val button = this.backButton
        // The back button is assumed to exist once this callback runs.
        button!!.visibility = View.VISIBLE
    }

    override fun onPageReady() {
        AppUtils.updateStatusBar(activity, false)
    }

    /** The row's map card: the trail in the 3D view over this page, as the other trail lists do. */
    fun showTrailOptions(trail: Trail) {
        app.debug.DebugSettings.selectedTrail = trail
        // The trail is handed over through DebugSettings before the fragment is added on top of
        // main_container. It is kept on the back stack so Back removes it, and
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        requireActivity().supportFragmentManager.beginTransaction().add(com.velvefen.hikely.R.id.main_container, Hiking3DFragment())
            .addToBackStack(null).commitAllowingStateLoss()
    }

    companion object {
        private val INITIAL_INDEX = 0
    }
}
