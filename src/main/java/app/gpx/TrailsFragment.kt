/*
 * Shows the trails tab: a ViewPager2 backed by ImportPagerAdapter with tabs from a
 * TabLayoutMediator, or a login prompt when no user is logged in. updateVisibility reads
 * CallbackExecutor.loggedIn, swaps between the pager views and the login layout, and refreshes or
 * clears the shared TrailListViewModel. The page at index 1 triggers a tile-region sync on resume,
 * when the tab is shown and when visibility is updated while logged in. The fragment builds no
 * request of its own and ignores load errors.
 */
package app.gpx

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.map2.LoadableFragment
import app.binding.TrailsBinding
import app.boundary.CallbackExecutor
import app.boundary.OfflineTrailManager
import app.fragment.CallbackDispatcher
import app.map.ClickHandler
import app.map.search.HostFragment
import app.map.search.TrailListViewModel
import app.navigate.CallbackWrapper
import app.request.ApiRequest
import com.google.android.material.tabs.TabLayoutMediator
import com.velvefen.R

class TrailsFragment : LoadableFragment<TrailsBinding>(){
    /**
     * Shared singletons, so the lists cleared on logout are cleared for every user of this model.
     */
    val viewModel: TrailListViewModel = TrailListViewModel.instance
    val pageTracker: OfflineTrailManager = OfflineTrailManager.getInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val root =
            inflater.inflate(R.layout.fragment_trails, container, false) as ConstraintLayout
        binding = TrailsBinding.bind(root)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Only a value of exactly true counts as logged in; null is treated as logged out.
        if (CallbackExecutor.loggedIn.value == true) {
            val currentItem = binding!!.pager.currentItem
            if (currentItem == 1) {
                pageTracker.syncTileRegions()
            }
        }
    }

    companion object{
        const val defaultTab = 0
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = ImportPagerAdapter(childFragmentManager, lifecycle)
        binding!!.pager.adapter = adapter
        val strategy = com.mapbox.maps.l_2(17)
        val layoutMediator = TabLayoutMediator(
            binding!!.tabLayout,
            binding!!.pager,
            strategy
        )
        layoutMediator.attach()
        binding!!.pager.registerOnPageChangeCallback(CallbackDispatcher(2,this))
        binding!!.toolbar.loginButton.setOnClickListener(
            ClickHandler(13,this)
        )
        val loggedIn=CallbackExecutor.loggedIn
        // Tied to viewLifecycleOwner, so the observer is removed as the view is destroyed, before
        // binding is set to null.
        loggedIn.observe(
            viewLifecycleOwner, CallbackWrapper(
                F3.a_2(24,this), 4
            )
        )
        // Sets the initial state from the current login value.
        updateVisibility()
    }

    override fun createRequest(): ApiRequest? {
        return null
    }

    override fun onLoadError(body: String?) {}
    
    override fun onTabShown() {
        if (CallbackExecutor.loggedIn.value == true) {
            val currentItem = binding!!.pager.currentItem
            if (currentItem == 1) {
                pageTracker.syncTileRegions()

                // Takes the first HostFragment among the children; when there is none, no pages
                // are reset.
                val childFragments = childFragmentManager.fragments
                val hostFrag = HostFragment::class.java
                val fragment = childFragments.filterIsInstance(hostFrag)
                    .firstOrNull()
                fragment?.viewModel
                    ?.resetPages()
            }
        }
    }

    fun updateVisibility() {
        // A null login value counts as logged out.
        val loggedIn = CallbackExecutor.loggedIn.value ?:false
        if(loggedIn){
            binding!!.titleView.visibility = View.VISIBLE
            binding!!.tabLayout.visibility = View.VISIBLE
            binding!!.divider.visibility = View.VISIBLE
            binding!!.toolbar.loginLayout.visibility = View.GONE
            binding!!.pager.visibility = View.VISIBLE
            binding!!.loginView.visibility = View.VISIBLE
            // While logged in, the trail list reloads and the sync repeats if page 1 is showing.
            viewModel.refreshTrails(false)
            if (binding!!.pager.currentItem == 1) {
                pageTracker.syncTileRegions()
            }
        }else{
            binding!!.titleView.visibility = View.GONE
            binding!!.tabLayout.visibility = View.GONE
            binding!!.divider.visibility = View.GONE
            binding!!.toolbar.loginLayout.visibility = View.VISIBLE
            binding!!.pager.visibility = View.GONE
            binding!!.loginView.visibility = View.GONE
            // On logout the loaded flag and both lists are reset, so no trails from the previous
            // session stay in the shared model.
            viewModel.loaded=false
            viewModel.visibleTrails = emptyList<Any>()
            viewModel.trails = emptyList()
        }
    }

}

/** Reloads the offline page's list: the tile store's regions with their saved trail metadata. */
private fun OfflineTrailManager.resetPages() = syncTileRegions()
