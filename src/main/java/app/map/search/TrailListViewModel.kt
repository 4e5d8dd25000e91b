/*
 * Holds the user's trail lists in one shared instance reached through the companion. refreshTrails
 * skips overlapping or needless reloads and launches a UserListFetchJob on the IO dispatcher.
 * parseTrails decodes a ListResponse, keeps the full list for findFavoriteId and a copy without
 * the favourites entry as visibleTrails, then increments pageCountLive so observers redraw.
 */
package app.map.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.debug.DebugSettings
import app.model.TrailList
import com.velvefen.data.model.ListResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TrailListViewModel private constructor() : ViewModel() {
    val tag = "TraillistsViewModel"
    var trails: List<TrailList> = emptyList()
    /**
     * Acts as a counter rather than data: each successful parse adds one, so observers fire even
     * when the content did not change.
     */
    val pageCountLive = MutableLiveData(0)
    val pageCountData: LiveData<Int> = pageCountLive
    var visibleTrails: Any = trails
    val loadingLive = MutableLiveData(false)
    val loadingData: LiveData<Boolean> = loadingLive
    var loaded = false

    fun parseTrails(count: Int, json: String?) {
        if (json != null) {
            // With count 0, a list that is already filled is kept; any other count replaces it,
            // and null json is ignored.
            if (trails.isNotEmpty() && count == 0) {
                return
            }
            val list = DebugSettings.json.decodeFromString(ListResponse.serializer(TrailList.serializer()), json).list
            trails = list
            // The favourites list is kept out of the visible lists.
            val result = ArrayList<TrailList>()
            for (item in list) {
                // ignoreCase is false, so only descriptions containing _fav in exactly that case
                // are left out.
                if (!item.description.contains("_fav", false)) {
                    result.add(item)
                }
            }
            visibleTrails = result
            val current = pageCountLive.value ?: 0
            // postValue works from a worker thread; a current value of 2 becomes 3.
            pageCountLive.postValue(current + 1)
            loaded = true
        }
    }

    fun findFavoriteId(): Int {
        val fav = trails.firstOrNull { it.description.contains("_fav", false) }
        // Returns the count of the first list whose description contains _fav, or 0 when no list
        // matches.
        return fav?.count ?: 0
    }

    fun refreshTrails(force: Boolean) {
        val current = loadingLive.value
        // Skip while a refresh is running, or when already loaded unless forced.
        if (current == true || (!force && loaded)) {
            return
        }
        // Setting the flag with value must happen on the main thread, and it makes a second call
        // right after return early.
        loadingLive.value = true
        viewModelScope.launch(Dispatchers.IO, block = UserListFetchJob(this, force, null) as suspend CoroutineScope.() -> Unit)
    }

    companion object {
        val instance = TrailListViewModel()
    }
}
