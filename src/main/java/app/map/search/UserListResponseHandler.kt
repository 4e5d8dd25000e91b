/*
 * Error callback for the user-list fetch in TrailListViewModel; postValue lets it run off the main
 * thread, and kinds other than 0 only clear the flag.
 */
package app.map.search

import app.request.ApiRequest
import com.bumptech.glide.d_2

/**
 * The user-list fetch failed (with no stored copy to fall back on): the loading flag is cleared,
 * and a refresh the user asked for (kind 0) shows the error.
 */
class UserListResponseHandler(val owner: TrailListViewModel, val request: ApiRequest, val kind: Int) : (Any?) -> Unit {
    override fun invoke(error: Any?) {
        owner.loadingLive.postValue(false)
        if (kind == 0) d_2.K(error.toString())
    }
}
