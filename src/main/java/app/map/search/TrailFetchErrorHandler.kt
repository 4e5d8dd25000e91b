/*
 * Handles a failed trail list fetch by logging a fixed message plus the request URL under the view
 * model's tag, when AppLogger is enabled, and clearing the loading flag; both kinds take the same
 * path.
 */
package app.map.search

import app.request.ApiRequest
import app.location2.AppLogger

class TrailFetchErrorHandler(
    val viewModel: TrailListViewModel,
    val request: ApiRequest,
    val kind: Int
) : (String) -> Unit {
    override fun invoke(message: String) {
        if (kind == 0) {
            reportError(viewModel)
        } else {
            reportError(viewModel)
        }
    }

    private fun reportError(vm: TrailListViewModel) {
        val tag = vm.tag
        val msg = "榜单获取失败：" + request.buildUrl()
        if (AppLogger.enabled) {
            AppLogger.e(tag, msg)
        }
        // postValue can be called from any thread; clearing the flag lets refreshTrails start a
        // new load.
        vm.loadingLive.postValue(false)
    }
}
