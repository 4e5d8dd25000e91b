/*
 * Exposes the store's trail LiveData as a Flow and can force the trail lists to reload.
 */
package app.boundary

import androidx.lifecycle.asFlow

/** The saved trails each time the store's list changes (after a sync, an import or a removal). */
object TrailSyncEvents {
    /**
     * A new Flow is built on each read.
     */
    val updates get() = TrailStore.instance.trailsData.asFlow()

    /** The trails changed on the server: the trail lists load again. */
    fun notifyChanged() = app.map.search.TrailListViewModel.instance.refreshTrails(true)
}
