/*
 * One object can serve as a tab-title strategy and as a sign-in callback; onResult does nothing
 * for any kind.
 */
package com.mapbox.maps

import app.boundary.PermissionCallback
import app.gpx.ImportSource
import app.res.StringResources
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.velvefen.hikely.R

/**
 * Small callbacks of the trail tabs, picked by [kind]: 16 titles the "Mine" tab's pages by their
 * [ImportSource], 17 titles the Trails tab's pages (trail lists, offline maps); 18 follows the
 * Trails tab's sign-in, whose page updates itself from the login state.
 */
class l_2(val kind: Int) : TabLayoutMediator.TabConfigurationStrategy, PermissionCallback {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = when (kind) {
            // position indexes ImportSource.values() directly, so the pager may not have more
            // pages than the enum has constants, which are taken in declaration order; any kind
            // other than 16 gives position 0 the lists title and every other position the offline
            // one.
            16 -> StringResources.getString(ImportSource.values()[position].labelRes)
            else -> StringResources.getString(if (position == 0) R.string.trails_tab_lists else R.string.trails_tab_offline)
        }
    }

    override fun onResult(granted: Boolean) {
        // The login observer of TrailsFragment shows the pages once signed in.
    }
}
