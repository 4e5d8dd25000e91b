/*
 * Runs address searches off the main thread and publishes every change as a fresh MapSearchState
 * through one LiveData. search bumps requestCounter and marks the state as loading. It then
 * fetches and parses the places on the IO dispatcher and, back on the main thread, writes results
 * or a message only if no newer search or clearResults has bumped the counter since. The history
 * lives both in the state and in shared preferences as a JSON array; addToHistory writes both, and
 * it is read once, when the state is created. updateState and its companion form rebuild the whole
 * state, keeping every field not passed.
 */
package app.map.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.location2.NetworkTasks
import app.location2.SharedPrefs
import app.res.StringResources
import app.trail.CameraCallback
import com.bumptech.glide.f_2
import com.velvefen.hikely.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import org.json.JSONArray

/**
 * What the address search dialog shows: the places found, the past queries, whether a search runs,
 * a message, whether a search has finished, and whether the places came from the geocoding service
 * (whose copyright link is shown then).
 */
data class MapSearchState(
    val results: List<MapAddressSearchResult>,
    val history: List<String>,
    val isLoading: Boolean,
    val message: String?,
    val searched: Boolean,
    val showAttribution: Boolean,
)

/** The address search: looks places up at the geocoding service that RemoteConfig names, and keeps the search history. */
class MapSearchViewModel : ViewModel() {
    /**
     * Holds a value from construction, so current() can read it; the stored history is read here
     * once and not reloaded later.
     */
    val state = MutableLiveData(MapSearchState(emptyList(), loadHistory(), false, null, false, false))

    /** Numbers the searches; a reply to any but the latest is dropped. */
    var requestCounter = 0

    /**
     * Not null because state starts with a value and updateState sets only non-null states.
     */
    private fun current() = state.value!!

    /**
     * Each default is read from the state at call time, so a caller names only what changes.
     * LiveData.value must be set on the main thread, which holds inside search's coroutine because
     * viewModelScope runs on the main dispatcher.
     */
    fun updateState(
        results: List<MapAddressSearchResult> = current().results,
        history: List<String> = current().history,
        isLoading: Boolean = current().isLoading,
        message: String? = current().message,
        searched: Boolean = current().searched,
        showAttribution: Boolean = current().showAttribution,
    ) {
        state.value = MapSearchState(results, history, isLoading, message, searched, showAttribution)
    }

    /** Looks the query up; an empty query searches nothing. Without a service URL the state says so. */
    fun search(query: String) {
        val text = query.trim()
        if (text.isEmpty()) return
        // Taken before the URL check, so even a search that cannot run outdates any reply still on
        // its way.
        val generation = ++requestCounter
        // The service URL, read under MapSearch / Url with an empty default.
        val url = f_2.p().b("MapSearch", "Url", "")
        if (url.isEmpty()) {
            // The no-URL case is handed to CameraCallback with this search's number, and nothing
            // is fetched.
            CameraCallback(generation, 2, this).invoke(text)
            return
        }
        // Earlier results stay on screen while loading; only the old message is cleared.
        updateState(isLoading = true, message = null)
        viewModelScope.launch {
            // fetchPlaces blocks on the network, so it runs on the IO dispatcher; an exception it
            // throws (HTTP status, JSON, missing coordinates) lands in found as a failure instead
            // of escaping the coroutine.
            val found = runCatching { withContext(Dispatchers.IO) { fetchPlaces(url, text) } }
            // Drops stale replies: if searches 3 and 4 both run, the reply of 3 arriving after 4
            // started is dropped whatever it holds, and so is any reply after clearResults.
            if (generation != requestCounter) return@launch
            found.onSuccess {
                // An empty list still counts as a finished search: it shows the no-results message
                // and hides the attribution, which appears only when places came back.
                val message = if (it.isEmpty()) StringResources.getString(R.string.map_search_no_results) else null
                updateState(it, isLoading = false, message = message, searched = true, showAttribution = it.isNotEmpty())
            }.onFailure {
                // A failure also empties earlier results, so the list never shows an older query's
                // places under a failed one.
                updateState(emptyList(), isLoading = false, message = StringResources.getString(R.string.map_search_failed), searched = true, showAttribution = false)
            }
        }
    }

    /** The service's places for the query, best first: [{"name", "display_name", "lat", "lon"}]. */
    private fun fetchPlaces(url: String, query: String): List<MapAddressSearchResult> {
        // addQueryParameter encodes the query text; format=json and limit=10 request at most ten
        // places in the JSON array form parsed below.
        val httpUrl = url.toHttpUrl().newBuilder().addQueryParameter("q", query)
            .addQueryParameter("format", "json").addQueryParameter("limit", "10").build()
        // execute() blocks until the reply; use closes the response on every path, including the
        // throws below.
        NetworkTasks.client.newCall(Request.Builder().url(httpUrl).build()).execute().use { response ->
            if (!response.isSuccessful) throw java.io.IOException("HTTP ${response.code}")
            // The body must be a JSON array; anything else throws here.
            val places = JSONArray(response.body!!.string())
            return List(places.length()) { i ->
                val place = places.getJSONObject(i)
                val address = place.optString("display_name")
                // A missing or empty name falls back to the address up to its first comma: "Town
                // Hall, Main Street, Springfield" gives "Town Hall"; an address without a comma is
                // used whole.
                val name = place.optString("name").ifEmpty { address.substringBefore(',') }
                // getDouble throws when lat or lon is missing or not numeric, which fails the
                // whole search rather than one place; numeric strings are accepted.
                MapAddressSearchResult(name, address, place.getDouble("lat"), place.getDouble("lon"))
            }
        }
    }

    /** Stops showing results (a late reply is dropped too), so the history shows again. */
    fun clearResults() {
        // Bumping the counter makes a running search's reply fail the generation check in search.
        requestCounter++
        updateState(emptyList(), isLoading = false, message = null, searched = false, showAttribution = false)
    }

    /**
     * Stored as one JSON array string under HISTORY_KEY, the form loadHistory reads back.
     */
    fun saveHistory(history: List<String>) = SharedPrefs.putString(HISTORY_KEY, JSONArray(history).toString())

    /** Puts a query first in the history, once, keeping the newest 20. */
    fun addToHistory(query: String) {
        // The query moves to the front without a duplicate: history [a, b, c] plus b gives [b, a,
        // c]; a 21st distinct entry drops the oldest.
        val history = (listOf(query) + current().history.filter { it != query }).take(20)
        saveHistory(history)
        updateState(history = history)
    }

    private fun loadHistory(): List<String> {
        // With nothing stored yet, the history starts empty.
        val list = JSONArray(SharedPrefs.prefs.getString(HISTORY_KEY, null) ?: "[]")
        return List(list.length()) { list.getString(it) }
    }

    companion object {
        const val HISTORY_KEY = "map_search_history"

        /** The defaults form of [updateState]: each set bit of [defaults] (1 = results, 2 = history, ...) keeps that value. */
        fun updateState(vm: MapSearchViewModel, results: List<MapAddressSearchResult>, history: List<String>?, isLoading: Boolean, message: String?, searched: Boolean, showAttribution: Boolean, defaults: Int) {
            // One bit is tested per field: defaults = 6 (2 + 4) keeps the current history and
            // isLoading and takes the other four arguments; a null history is also kept as it is.
            val s = vm.current()
            vm.updateState(
                if (defaults and 1 != 0) s.results else results, if (defaults and 2 != 0 || history == null) s.history else history,
                if (defaults and 4 != 0) s.isLoading else isLoading, if (defaults and 8 != 0) s.message else message,
                if (defaults and 16 != 0) s.searched else searched, if (defaults and 32 != 0) s.showAttribution else showAttribution,
            )
        }
    }
}
