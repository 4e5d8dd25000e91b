/*
 * Keeps the backend's settings as one JsonObject, first from the copy saved in SharedPrefs and
 * later from load, which passes the reply's Data to update. Readers look up a section, then a key,
 * and fall back to the caller's default. Handlers hear only about sections whose content changed.
 */
package app.boundary

import app.location2.NetworkTasks
import app.location2.SharedPrefs
import app.model.CacheDuration
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject

/**
 * The settings that the backend serves, in sections of keys ({"Upgrade": {"LatestVerCode": 12}, …});
 * every read gives the caller's default when the key is absent. The last copy is kept in SharedPrefs.
 */
class RemoteConfig {
    /**
     * Set by load and cleared by either of its callbacks.
     */
    var loading = false
    var refreshing = false

    /** Called with a section's values whenever that section changes. */
    val handlers = HashMap<String, (Any?) -> Any?>()

    /**
     * With nothing saved, the object starts empty, so every read returns its default.
     */
    private var sections: JsonObject = parse(SharedPrefs.prefs.getString("RemoteConfig", null) ?: "{}")

    /**
     * Null when the section or key is absent, or when the value is not a primitive.
     */
    private fun value(section: String, key: String) = sections[section]?.jsonObject?.get(key) as? JsonPrimitive

    fun b(section: String, key: String, default: String): String = value(section, key)?.content ?: default

    fun getString(section: String, key: String, default: String) = b(section, key, default)

    /**
     * intOrNull parses the text, so 12 and "12" both give 12, while "abc" or 1.5 give the default.
     */
    fun c(default: Int, section: String, key: String): Int = value(section, key)?.intOrNull ?: default

    fun getInt(default: Int, section: String, key: String) = c(default, section, key)

    /** The host that the app's images and tracks are fetched from. */
    fun a(): String = ApiRequests.host

    /** The map's access token. */
    fun d(): String = b("Map", "Token", "")

    /** Takes a new copy from the backend, keeps it, and tells the handlers of the sections that changed. */
    fun update(json: String) {
        val old = sections
        sections = parse(json)
        // The raw text is saved, so the next instance starts from this copy.
        SharedPrefs.putString("RemoteConfig", json)
        for ((section, handler) in handlers) {
            val values = sections[section]
            // JsonElement equality compares content, so an unchanged section is skipped; a removed
            // section calls its handler with an empty map.
            if (values != old[section]) handler(values?.jsonObject ?: emptyMap<String, Any>())
        }
    }

    /** Fetches the backend's copy; on an error both flags are cleared and the kept copy stays. */
    fun load() {
        loading = true
        val request = ApiRequests.createRequest("${ApiRequests.host}/config", "get", emptyMap(), "config", CacheDuration.Hour)
        NetworkTasks.fetchNetwork(request, {
            loading = false
            refreshing = false
        }) { body, _ ->
            loading = false
            refreshing = false
            // Only the reply's Data member is applied; a reply without it leaves the settings
            // unchanged.
            parse(body as String)["Data"]?.let { update(it.toString()) }
        }
    }

    private fun parse(json: String) = Json.parseToJsonElement(json).jsonObject

    companion object {
        /**
         * The instance is created on the first getInstance, which is also when the saved copy is
         * read.
         */
        @JvmField
        val instance = lazy { RemoteConfig() }

        @JvmStatic
        fun getInstance() = instance.value
    }
}
