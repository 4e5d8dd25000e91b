package app.boundary

import app.model.CacheDuration
import app.request.ApiRequest
import com.bumptech.glide.e_2
import com.velvefen.hikely.R

/** The backend's addresses; the host is a setting (R.string.server_host), pointed at this machine in runs and tests. */
object ApiRequests {
    var host: String = e_2.m().getString(R.string.server_host)

    val searchUrl get() = "$host/search"
    val trailUrl get() = "$host/trail"
    val userUrl get() = "$host/user"
    val listUrl get() = "$host/list"
    val getListUrl get() = "$host/getlist"
    val trailListUrl get() = "$host/trails"
    val favoriteUrl get() = "$host/favorite"
    val apiUrl get() = "$host/api"
    val liveTrackUrl get() = "$host/livetrack"
    val endpoint get() = "$host/service"

    fun getPrivacyPolicyUrl(): String = "$host/privacy"

    fun userAgreementUrl(): String = "$host/agreement"

    /** A request of [action] kept in the cache under [cacheKey] for [duration] [unit]s. */
    fun createRequest(
        url: String,
        action: String,
        params: Map<String, Any?>,
        cacheKey: String,
        unit: CacheDuration,
        duration: Int = 1
    ): ApiRequest = ApiRequest().also {
        it.url = url
        it.action = action
        it.params = params
        it.cacheKey = cacheKey
        it.durationUnit = unit
        it.cacheDuration = duration
    }
}
