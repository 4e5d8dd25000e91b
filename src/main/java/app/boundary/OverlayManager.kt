/*
 * Keeps the overlay trail items in a state flow, restores them from the key-value store on first
 * access, and writes non-temporary items back. Each change builds a new list and assigns it to
 * _items, mostly through updateItem, which replaces the item whose key matches. loadCoordinates
 * fills an item's coordinates either from its trail or by starting a package download; the
 * download's result is posted to the main-thread handler. setNavigationTrail moves the navigation
 * flag to one selected item and passes that item's trail to onChangeListener.
 */
package app.boundary

import android.os.Handler
import android.os.Looper
import app.cronet.ipc.ListUtils
import app.debug.DebugSettings
import app.kvstore.KvStoreHelper
import app.model.Trail
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Singleton that manages the overlay trails state and synchronization with persistent storage.
 */
object OverlayManager {
    /**
     * Main-looper handler; TrailSummary of kind 0 posts each download result through it, so
     * results are handled on the main thread.
     */
    val handler = Handler(Looper.getMainLooper())
    val colorPalette = listOf(
        "#FF9800", "#4CAF50", "#9C27B0", "#FFC107", "#00BCD4", "#E91E63", "#3F51B5", "#F44336", "#607D8B"
    )

    val _items = MutableStateFlow(emptyList<OverlayTrailItem>())
    val items = _items

    /**
     * Receives the navigation trail when it is chosen and when its coordinates are filled from the
     * trail itself.
     */
    var onChangeListener: ((Trail?) -> Unit)? = null

    /**
     * Temporary items are never written. The JSON goes under the item's key in "OverlayItems", and
     * the key is also added with an empty value to "Set_OverlayItemsOrder".
     */
    fun saveItem(item: OverlayTrailItem) {
        if (!item.isTemporary) {
            // Only colour, selection, visibility and the trail are stored; coordinates and loading
            // state are not, so init loads them again.
            val state = OverlayTrailStorage(item.colorHex, item.isSelectedAsOverlay, item.isVisible, item.trail)
            val v = DebugSettings.json.encodeToString(OverlayTrailStorage.serializer(), state)
            val store = KvStoreHelper.getInstance()
            store.putString("OverlayItems", item.key, v)
            store.putString("Set_" + "OverlayItemsOrder", item.key, "")
        }
    }

    /**
     * Returns the first item whose key equals trailId; a null id matches nothing, since keys are
     * non-null.
     */
    fun findItem(trailId: String?): OverlayTrailItem? = _items.value.find { it.key == trailId }

    /** The item of trail [key], as the download result names it. */
    fun getTrail(key: String) = findItem(key)

    /** The navigation-route listener, as the download result names it. */
    val onTrailUpdated get() = onChangeListener

    fun hasHiddenOverlay() = _items.value.any { it.isSelectedAsOverlay && !it.isVisible }

    fun loadCoordinates(trailId: String) {
        val oti = findItem(trailId) ?: return
        // Skips items that already have coordinates or are loading, so repeated calls start no
        // second download.
        if (oti.coordinates.isEmpty() && !oti.isLoading) {
            val trail = oti.trail
            // Trails without an id, or with coordinates of their own, take those coordinates
            // directly, and a navigation item then notifies the listener.
            if (trail.hasNoId() || trail.coordinates.isNotEmpty()) {
                val coordinates = trail.coordinates
                updateItem(trailId) {
                    item -> item.copy(coordinates = coordinates)
                }?.let { if (it.isNavigationTrail) onChangeListener?.invoke(it.trail) }
            } else {
                val decodedTrack = trail.decodedTrack
                val trackUrl = trail.trackUrl
                // A download starts only when both decodedTrack and trackUrl are non-empty;
                // otherwise the item stays without coordinates and not loading.
                if (decodedTrack.isNotEmpty() && trackUrl.isNotEmpty()) {
                    // isLoading is set before the download starts, so calls made while it is
                    // running return at the check above.
                    updateItem(trailId) { item -> item.copy(isLoading = true, loadError = null) }
                    BoundaryPackageLoader.getInstance().downloadPackage(
                        trail.id,
                        decodedTrack,
                        trackUrl
                    ) { TrailSummary(trailId, 0).invoke(it) }
                }
            }
        }
    }

    /**
     * Clears both stores first, so items no longer in the list are removed from storage, then
     * rewrites the non-temporary items in list order.
     */
    fun saveAll() {
        val store = KvStoreHelper.getInstance()
        store.deleteByKey("OverlayItems")
        store.deleteByKey("Set_" + "OverlayItemsOrder")
        _items.value.filter { !it.isTemporary }.forEach { saveItem(it) }
    }

    /**
     * Only an item selected as an overlay can become the navigation trail; any other id is
     * ignored.
     */
    fun setNavigationTrail(trailId: String) {
        if (findItem(trailId)?.isSelectedAsOverlay == true) {
            // Keeps at most one navigation item: with A flagged, choosing B clears A's flag, sets
            // B's, and makes B non-temporary.
            val newList = _items.value.map { item ->
                if (item.key == trailId) item.copy(isNavigationTrail = true, isTemporary = false)
                else if (item.isNavigationTrail) item.copy(isNavigationTrail = false)
                else item
            }
            _items.value = newList
            // Runs after the new list is assigned, so loadCoordinates sees the flag; with local
            // coordinates the listener can therefore run twice for one call.
            loadCoordinates(trailId)
            findItem(trailId)?.let { onChangeListener?.invoke(it.trail) }
        }
    }

    /**
     * Returns the updated item, or null when no key matches; the list is reassigned in both cases.
     */
    fun updateItem(trailHash: String, updater: (OverlayTrailItem) -> OverlayTrailItem): OverlayTrailItem? {
        val current = _items.value
        var result: OverlayTrailItem? = null
        val updated = current.map { item ->
            if (item.key == trailHash) {
                val u = updater.invoke(item)
                result = u
                u
            } else {
                item
            }
        }
        _items.value = updated
        return result
    }

    /**
     * Runs on first access of the object. Keys whose JSON is absent or fails to decode are
     * dropped, and an empty order list leaves the items empty.
     */
    init {
        val orderList = ListUtils.readSet("OverlayItemsOrder")
        if (orderList.isNotEmpty()) {
            val initialItems = orderList.mapNotNull { key ->
                ListUtils.cacheKey("OverlayItems", key)?.let { jsonStr ->
                    val state = runCatching {
                        DebugSettings.json.decodeFromString(OverlayTrailStorage.serializer(), jsonStr)
                    }.getOrNull()
                    state?.let {
                        // Prefer the stored trail instance when it is still known locally
                        val effectiveTrail = if (state.trail.key.isNotEmpty()) {
                            // Matches the stored key against either a known trail's hash or its
                            // id.
                            TrailStore.instance.getTrailList()
                                .find { t -> t.hash == state.trail.key || t.id == state.trail.key } ?: state.trail
                        } else {
                            state.trail
                        }
                        OverlayTrailItem(
                            effectiveTrail,
                            state.colorHex,
                            state.isSelectedAsOverlay,
                            isVisible = state.isVisible
                        )
                    }
                }
            }
            _items.value = initialItems
            // Restored items start without coordinates, so each one is loaded or queued for
            // download here.
            _items.value.forEach { item -> loadCoordinates(item.key) }
        }
    }

    /** The settings toggle's save after rewriting the items' visibility: [saveAll]. */
    fun clearAll() = saveAll()

    /** The confirmed "open shared area" of the overlay sheet: the item becomes the navigation trail. */
    fun showOverlay(key: String) = setNavigationTrail(key)
}
