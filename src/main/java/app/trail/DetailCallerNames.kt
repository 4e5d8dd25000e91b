/*
 * Gives callers of the trail detail and planning pages the names they use for existing members. It
 * adds a few small helpers: reading JSON string arrays, toggling the loading view, and folding the
 * detail content.
 */
package app.trail

import android.view.View
import app.map2.LoadableFragment
import app.model.Trail
import com.bumptech.glide.e_2
import com.mapbox.geojson.Point
import databinding.TrailDetailBinding
import org.json.JSONArray

/** The planned route's path: every segment's points, each junction once. */
fun RoutePlanningUiState.routePoints(): List<Point> = getDistinctCoordinates()

/** The same path, as the return-to-start action retraces it. */
fun RoutePlanningUiState.trackPoints(): List<Point> = getDistinctCoordinates()

/** Set before a reload that must ask the server rather than a cached reply. */
var LoadableFragment<*>.needsRefresh: Boolean
    get() = forceRefresh
    set(value) { forceRefresh = value }

/** Shows or hides the page's loading view. */
fun LoadableFragment<*>.showLoading(show: Boolean) {
    // A page with no loading view ignores the call.
    loadingView?.visibility = if (show) View.VISIBLE else View.GONE
}

/** The trail the page shows. */
val TrailDetailFragment.currentTrail: Trail? get() = trail

/** After the trail's extra local segments were saved to the server, the page no longer holds unsaved track data. */
fun TrailDetailFragment.resetTrailData() {
    hasExtraSegments = false
}

/** A trail from the server shows its photos by url. */
fun Trail.hasRemotePhotos(): Boolean = !hasNoId()

/** The trail's image urls (cover first, then the photo points) as a JSON array. */
fun Trail.photoUrlsJson(): String = JSONArray(getImageUrls()).toString()

/** The images of a trail kept only on this device. */
fun Trail.localPhotoPaths(): List<String> = getImageUrls()

/** The strings of a JSON array, empty for blank or broken text. */
fun e_2.r(json: String): List<String> {
    // optString turns each entry into text, so ["a",1] gives "a" and "1".
    val array = runCatching { JSONArray(json) }.getOrNull() ?: return emptyList()
    return List(array.length()) { array.optString(it) }
}

/** The detail page's content, folded away while the photo viewer covers the page. */
class DetailSheet(private val panel: View) {
    /**
     * INVISIBLE keeps the content's space in the layout, so the page does not reflow when the
     * viewer closes.
     */
    fun collapse() { panel.visibility = View.INVISIBLE }
    fun expand() { panel.visibility = View.VISIBLE }
}

/**
 * A new DetailSheet is made on each read. It holds no state, so every one acts on the same
 * scrollView.
 */
val TrailDetailBinding.detailSheet: DetailSheet get() = DetailSheet(scrollView)
