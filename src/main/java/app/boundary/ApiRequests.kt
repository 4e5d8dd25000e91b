/*
 * Builds every backend address from one mutable host and turns address, action and parameters into
 * ApiRequest objects. The cached builders share createRequest, and their cache keys join the
 * action with ids. For example, createUserRequest("info", {Page: 2}, "42") gives "info-42-2", and
 * a duration of 0 makes the stored copy stale at once. createRequestWithToken adds Id and Session
 * after params, so those replace same-named keys.
 */
package app.boundary

import app.location2.SharedPrefs
import app.model.CacheDuration
import app.request.ApiRequest
import com.bumptech.glide.e_2
import com.bumptech.glide.f_2
import com.velvefen.hikely.R

/** The backend's addresses; the host is a setting (R.string.server_host), pointed at this machine in runs and tests. */
object ApiRequests {
    /**
     * Starts as the server_host string resource and changes only by assignment, as refresh does.
     */
    var host: String = e_2.m().getString(R.string.server_host)

    /**
     * A getter, not a stored value, so each read uses the current host and later requests follow a
     * refreshed host.
     */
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

    /** Re-reads the host when the remote config's "Api" section changes; the setting stays while it names none. */
    fun refresh() {
        host = f_2.p().b("Api", "Host", host)
    }

    /** A request of [action] kept in the cache under [cacheKey] for [duration] [unit]s. */
    fun createRequest(
        url: String,
        action: String,
        params: Map<String, Any?>,
        cacheKey: String,
        unit: CacheDuration,
        duration: Int = 1
    ): ApiRequest = ApiRequest().also {
        // The cache fields are set only here in this object; the form builders create ApiRequest
        // directly and leave them at their defaults.
        it.url = url
        it.action = action
        it.params = params
        it.cacheKey = cacheKey
        it.durationUnit = unit
        // With the default of 1, a request stays fresh for a single unit, such as one minute for
        // CacheDuration.MINUTE.
        it.cacheDuration = duration
    }

    /** [createRequest] with the signed-in user's id and session token added to [params]. */
    fun createRequestWithToken(
        url: String,
        action: String,
        params: Map<String, Any?>,
        cacheKey: String,
        unit: CacheDuration,
        duration: Int
    ): ApiRequest = createRequest(
        url, action,
        params + mapOf("Id" to SharedPrefs.prefs.getString("MyId", ""), "Session" to SharedPrefs.prefs.getString("MySession", "")),
        cacheKey, unit, duration
    )

    /** A request about [userId]'s data, cached per user and parameters. */
    fun createUserRequest(method: String, param: Map<String, Any?>, userId: String): ApiRequest =
        createRequest(userUrl, method, param, "$method-$userId-" + param.values.joinToString("-"), CacheDuration.MINUTE, 10)

    /** A trail action sent as a form (not cached). */
    fun createTrailRequest(action: String, params: Map<String, Any?>): ApiRequest =
        ApiRequest().also { it.url = trailUrl; it.action = action; it.params = params }

    /** A request of the trail list [id]; [refresh] makes the stored copy stale at once. */
    fun createTrailListRequest(action: String, id: String, params: Map<String, Any?>, refresh: Boolean): ApiRequest =
        createRequest(listUrl, action, params, "$action-$id", CacheDuration.MINUTE, if (refresh) 0 else 10)

    /** The detail of trail [id]; [realtime] (after the user changed it) makes the stored copy stale at once. */
    fun createDetailRequest(action: String, id: String, realtime: Boolean): ApiRequest =
        createRequest(trailUrl, action, mapOf("Id" to id), "$action-$id", CacheDuration.MINUTE, if (realtime) 0 else 10)

    /** A user-account action (sign-in, sign-up, password, profile) sent as a form (not cached). */
    fun createLogRequest(action: String, params: Map<String, Any?>): ApiRequest =
        ApiRequest().also { it.url = userUrl; it.action = action; it.params = params }

    /** A live-track read ("get") kept under [cacheKey], always fetched anew. */
    fun createGetRequest(cacheKey: String, params: Map<String, Any?>): ApiRequest =
        createRequest(liveTrackUrl, "get", params, cacheKey, CacheDuration.SECOND, 0)
}
