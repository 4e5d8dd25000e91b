/*
 * Handles trail-list fragment callbacks, with the branch chosen by a fixed id. Id 0 adds a trail
 * as an overlay and closes. Id 1 expands or collapses a user's list, fetching its trails on first
 * expand. Id 2 redraws, and any other id posts a failure task to the UI thread. The two-argument
 * form unwraps a row into its list and reuses this path.
 */
package app.trail2

import app.boundary.ApiRequests
import app.boundary.OverlayManager
import app.boundary.CallbackExecutor
import app.boundary.TrackResultHandler
import app.location2.NetworkTasks
import app.model.CacheDuration
import app.model.Trail
import app.model.TrailList
import app.tasks.FailureLogTask
import app.trail.TrailEditAction

class ListEventHandler(private val owner: TrailListFragment, private val id: Int) : Function1<Any?, Any?>, (Any?, Any?) -> Any? {
    override operator fun invoke(p1: Any?): Any? {
        when (id) {
            0 -> {
                val product = p1 as Trail
                OverlayManager.addTrailItem(product)
                owner.dismiss()
            }
            1 -> {
                val map = p1 as TrailList
                // Tapping the expanded list again collapses it by setting null; tapping another
                // list switches to it.
                owner.selectedUserId = if (owner.selectedUserId == map.id) null else map.id
                owner.updateRows() // 표시부터 즉시 반영(서버 호출 결과와 무관)

                // A fetch starts only when this tap expanded the list and no trails for it are
                // cached yet.
                if (owner.selectedUserId == map.id && !owner.trailsByUser.containsKey(map.id)) {
                    val currentUser = CallbackExecutor.userInfo
                    // A signed-in user with a non-empty id is required. favoriteIds is added to
                    // before the request, so repeated taps do not send a second request for the
                    // same list.
                    if (currentUser != null && currentUser.id.isNotEmpty() && !owner.favoriteIds.contains(map.id)) {
                        owner.favoriteIds.add(map.id)
                        owner.updateRows()
                        val entries = arrayOf("Id" to map.id, "UserId" to currentUser.id, "OpenId" to currentUser.openId, "PageNo" to 0)
                        val params = mapOf(*entries)
                        val request = ApiRequests.createTrailListRequest("list_detail", map.id, params, true)
                        // "_fav"로 끝나는 목록은 찜 목록 요청으로 가져온다
                        val request2 = if (map.id.endsWith("_fav")) {
                            val fixParams = arrayOf("UserId" to currentUser.id, "OpenId" to currentUser.openId)
                            val key = "fav-list-uid=${currentUser.id}"
                            val mapParams = mapOf(*fixParams)
                            ApiRequests.createRequest(ApiRequests.favoriteUrl, "list", mapParams, key, CacheDuration.MINUTE)
                        } else {
                            request
                        }
                        // For "abc_fav", the favorite-list endpoint is fetched and the handlers
                        // receive the detail request. For "abc", the detail request is fetched and
                        // the handlers receive null.
                        val source2 = if (map.id.endsWith("_fav")) request else null
                        val lambda = TrackResultHandler(owner, source2, map, 1)
                        val address = TrailEditAction(owner, source2, map, 2)
                        NetworkTasks.fetchNetwork(request2, address, lambda)
                    }
                }
            }
            2 -> { owner.updateRows() }
            else -> {
                // If the fragment has no activity, the failure task is dropped.
                val fragmentActivity = owner.activity
                fragmentActivity?.runOnUiThread(
                    FailureLogTask(26, owner)
                )
            }
        }
        return Unit
    }

    /** A list row's tap as the adapter reports it (row, view): the row's list goes to [invoke]. */
    override fun invoke(row: Any?, view: Any?): Any? = invoke((row as ListRow).list)
}
