/*
 * Requests one page of a trail list for TrailListFragment. loadPage runs only when no load is
 * pending and hasMore is true. It marks loading, tells the owner, builds a cached request from the
 * page tag, the last saved position and pageNo, and passes it to NetworkTasks.fetchWithCache
 * together with two handlers bound to this loader.
 */
package app.map.search

import app.callbacks.CaseDispatcher
import app.boundary.ApiRequests
import app.util.NumberUtils
import app.model.CacheDuration
import app.model.PageInfo
import app.model.TagKind
import app.location2.SharedPrefs as DeviceInfo
import app.location2.NetworkTasks
import dispatch.DispatchFunction
import kotlinx.serialization.json.Json

class TrailPageLoader {
    /**
     * Blocks loadPage from starting a second request while one is pending.
     */
    var loading = false
    var owner: TrailListFragment? = null
    var pageNo = 0
    val items = ArrayList<Any>()
    var hasMore = true
    val json: Json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    fun loadPage(pageInfo: PageInfo?) {
        if (!loading && hasMore) {
            loading = true
            owner?.setLoading(pageNo, true)
            // Without a PageInfo the tag defaults to hot.
            val tagName = pageInfo?.tag ?: "hot"
            val page = pageNo
            val key = "list-$tagName-$page"
            // The position comes from saved preferences, 0.0 when none was stored, and is passed
            // through roundTo with 4 as its second argument.
            val lat = NumberUtils.roundTo(DeviceInfo.getDouble("LAST_POS_LAT", 0.0), 4)
            val lon = NumberUtils.roundTo(DeviceInfo.getDouble("LAST_POS_LON", 0.0), 4)
            // Nearby lists are cached per coarse position.
            val cacheKey = if (tagName == "nearby") {
                "list-$tagName-${NumberUtils.roundTo(lat, 3)}-${NumberUtils.roundTo(lon, 3)}-$page"
            } else {
                // Tag hot on page 0 gives the key list-hot-0, while nearby also takes the
                // position, put through roundTo again with 3, so nearby positions can share one
                // cache entry.
                key
            }
            val params = mapOf(
                "Lat" to lat,
                "Lon" to lon,
                "PageNo" to page
            )
            var request = ApiRequests.createRequest(ApiRequests.trailListUrl, tagName, params, cacheKey, CacheDuration.MINUTE, 10)
            // Home tags replace the request: the tag goes into the parameters, the cache key gets
            // a list-tag prefix, and the last argument is 30 instead of 10.
            if (pageInfo != null && pageInfo.type == TagKind.HomeTag) {
                val tag = pageInfo.tag
                val tagKey = "list-tag-$tag-$page"
                val tagLat = NumberUtils.roundTo(DeviceInfo.getDouble("LAST_POS_LAT", 0.0), 4)
                val tagLon = NumberUtils.roundTo(DeviceInfo.getDouble("LAST_POS_LON", 0.0), 4)
                val tagParams = mapOf(
                    "Tag" to tag,
                    "Lat" to tagLat,
                    "Lon" to tagLon,
                    "PageNo" to page
                )
                request = ApiRequests.createRequest(ApiRequests.trailListUrl, "tag", tagParams, tagKey, CacheDuration.MINUTE, 30)
            }
            val handler = CaseDispatcher(5, this)
            NetworkTasks.fetchWithCache(request, { DispatchFunction(15, this).invoke(it) }, handler)
        }
    }
}
