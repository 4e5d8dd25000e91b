/*
 * Builds one backend call and keeps its reply in the key-value store. Callers set the public
 * fields, then send either params() as form fields or buildUrl() as a GET address. After a reply
 * they call storeBody and storeSign, or markFresh alone to restart the time of a body kept as it
 * is. Every cache method does nothing while cacheKey is null, so a request without a key never
 * touches the store.
 */
package app.request

import app.cronet.ipc.ListUtils
import app.kvstore.KvStoreHelper
import app.location2.CipherHelper
import app.model.CacheDuration
import org.json.JSONObject
import java.net.URLEncoder

/**
 * One backend request: an [action] with its [params] sent to [url] as `act` and `data` (the params'
 * JSON, encrypted). With a [cacheKey] the reply is kept in the key-value store: its body under
 * Http-Rst-V1, its Sign under Http-Sign-V1 (sent back, so that the server can answer 304) and the
 * time it was fetched under Http-Expire-V1, fresh for [cacheDuration] [durationUnit]s.
 */
class ApiRequest {
    var url: String? = null
    var action: String = ""
    var params: Map<String, Any?> = emptyMap()
    var cacheKey: String? = null
    var durationUnit: CacheDuration = CacheDuration.MINUTE
    var cacheDuration: Int = 0

    /** The form fields of the request. */
    fun params(): Map<String, String> =
        mapOf("act" to action, "data" to CipherHelper.encrypt(JSONObject(params).toString()))

    /** The GET address, with the stored Sign of the last reply. */
    fun buildUrl(): String {
        // Starts from the form fields, so the GET address carries the same act and encrypted data
        // as the form.
        val query = params().toMutableMap()
        // Sign is added only when a cache key is set and the lookup returns a stored value. A
        // request with no stored Sign goes out without one.
        cacheKey?.let { key -> ListUtils.cacheKey(SIGN, key)?.let { query["Sign"] = it } }
        // Values are URL-encoded but keys are not. For example, act=list and data=a b give
        // url?act=list&data=a+b.
        return url + "?" + query.entries.joinToString("&") {
            "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}"
        }
    }

    /**
     * Reads the body with the same store lookup that buildUrl uses for the Sign. Gives null when
     * there is no cache key.
     */
    fun cachedBody(): String? = cacheKey?.let { ListUtils.cacheKey(BODY, it) }

    fun storeBody(body: String) {
        val key = cacheKey ?: return
        KvStoreHelper.getInstance().putString(BODY, key, body)
        // Writing a body always restarts its freshness time, so a new reply counts as fetched now.
        markFresh()
    }

    /**
     * Saves the Sign without touching the freshness time.
     */
    fun storeSign(sign: String) {
        val key = cacheKey ?: return
        KvStoreHelper.getInstance().putString(SIGN, key, sign)
    }

    /** Restarts the cache time of the stored body. */
    fun markFresh() {
        val key = cacheKey ?: return
        val helper = KvStoreHelper.getInstance()
        // Saved in the store's double column as seconds with a fraction. For example, 1500 ms
        // after the epoch is stored as 1.5.
        helper.putValue(EXPIRE, key, Pair(helper.doubleValueColumn, System.currentTimeMillis() / 1000.0))
    }

    companion object {
        const val BODY = "Http-Rst-V1"
        const val SIGN = "Http-Sign-V1"
        const val EXPIRE = "Http-Expire-V1"
    }

    /** [action] and [cacheDuration] under the names the live-track screen sets them by. */
    var method: String
        get() = action
        set(value) { action = value }

    /**
     * Another name for cacheDuration. The unit still comes from durationUnit.
     */
    var cacheTime: Int
        get() = cacheDuration
        set(value) { cacheDuration = value }
}
