// Stand-in for the app's own backend server, which can't be had: a small HTTP server on this
// machine (OkHttp's mockwebserver with a dispatcher) that answers the app's actions in the app's
// envelopes, on its own stored state (trails.json, config.json and res/ under its data folder).
package backend

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.HttpUrl
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.cos
import kotlin.math.hypot

class BackendServer(val dataDir: File) {
    private val server = MockWebServer()
    private val tables = HashMap<String, MutableList<JSONObject>>()
    private val configFile = File(dataDir, "config.json")

    /** The stored trails, as the app's Trail JSON. */
    val trails: MutableList<JSONObject> = table("trails")

    /** The remote config: sections of keys, e.g. {"Vip": {"LoginValidity": 60}}. */
    val config: JSONObject = if (configFile.exists()) JSONObject(configFile.readText()) else JSONObject()

    /** The accounts: {Id, OpenId, Session, Name, Icon, Platform, Email, Password, ...}. */
    val users: MutableList<JSONObject> get() = table("users")

    /** The stored records of [name] (`<name>.json` in the data folder, an array), loaded once. */
    @Synchronized
    fun table(name: String): MutableList<JSONObject> = tables.getOrPut(name) {
        val file = File(dataDir, "$name.json")
        if (file.exists()) JSONArray(file.readText()).let { a -> MutableList(a.length()) { a.getJSONObject(it) } }
        else mutableListOf()
    }

    /** Writes table [name] back to its file. */
    @Synchronized
    fun save(name: String) {
        dataDir.mkdirs()
        File(dataDir, "$name.json").writeText(JSONArray(table(name)).toString())
    }

    /**
     * The actions of each area of the app, each in its own file: a reply, or null when the call is
     * not one of its actions.
     */
    private val areas: List<(Call) -> JSONObject?> = listOf(
        { call -> accountActions(call) },
        { call -> searchActions(call) },
        { call -> directionsActions(call) },
        { call -> feedbackActions(call) },
        { call -> footprintActions(call) },
        { call -> trailActions(call) },
        { call -> trailEditActions(call) },
        { call -> listActions(call) },
        { call -> liveTrackActions(call) },
    )

    /** Starts on a free local port; returns the base URL to give ApiRequests.host. */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        server.start()
        // The web pages' host (about us) is this server unless the stored config names another
        if (!config.has("ServiceKeeper")) config.put("ServiceKeeper", JSONObject().put("WebHost", url("")))
        return url("")
    }

    /** This server's address of [path] ("" for its base URL). */
    fun url(path: String): String = server.url("/").toString().trimEnd('/') + path

    fun shutdown() = server.shutdown()

    @Synchronized
    fun addTrail(trail: JSONObject) {
        trails.add(trail)
        save("trails")
    }

    /** One request as the app sent it: its path, action, decrypted data and form fields. */
    class Call(val path: String, val act: String, val data: JSONObject, val form: HttpUrl, val request: RecordedRequest) {
        /** Whether the reply goes out encrypted: to form posts, and to the GETs the app decrypts (their area sets it). */
        var encrypted = request.method == "POST"
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return MockResponse().setResponseCode(400)
        val path = url.encodedPath
        if (path.startsWith("/res/")) return resource(path)
        webPage(path)?.let { return it }
        liveTrackSocket(url)?.let { return it }
        // A form POST carries its fields in the body, a GET in the query
        val form = if (request.method == "POST") HttpUrl.Builder().scheme("http").host("x")
            .encodedQuery(request.body.clone().readUtf8()).build() else url
        val act = form.queryParameter("act") ?: ""
        val data = form.queryParameter("data")?.let { JSONObject(decrypt(it)) } ?: JSONObject()
        val sign = form.queryParameter("Sign")
        val call = Call(path, act, data, form, request)
        val reply = synchronized(this) {
            when {
                path == "/config" -> JSONObject().put("RetCode", 200).put("Data", config)
                path == "/trails" && act in setOf("hot", "nearby", "new", "tag") -> trailPage(act, data, sign)
                path == "/getlist" && act == "trail_map" -> trailMap(data, sign)
                else -> areas.firstNotNullOfOrNull { it(call) }
                    ?: JSONObject().put("RetCode", 404).put("Message", "Unknown action: $path $act")
            }
        }
        // The app decrypts the replies to its form posts (and to the GET actions it reads through
        // NetworkTasks.fetchRequest) with its decrypt key; the cached GETs it reads as plain JSON
        return MockResponse().setHeader("Content-Type", "application/json")
            .setBody(if (call.encrypted) encrypt(reply.toString()) else reply.toString())
    }

    /** The account that [data] names and proves: {UserId or Id} with its OpenId or its Session. */
    fun user(data: JSONObject): JSONObject? {
        val id = data.optString("UserId").ifEmpty { data.optString("Id") }
        return users.firstOrNull {
            id.isNotEmpty() && it.optString("Id") == id &&
                ((data.has("OpenId") && data.optString("OpenId") == it.optString("OpenId")) ||
                    (data.has("Session") && data.optString("Session") == it.optString("Session")))
        }
    }

    /** A page of the home feed: 10 trails by rating (hot), distance (nearby), start (new) or of a tag. */
    private fun trailPage(act: String, data: JSONObject, sign: String?): JSONObject {
        val lat = data.optDouble("Lat", 0.0)
        val lon = data.optDouble("Lon", 0.0)
        val pageNo = data.optInt("PageNo", 0)
        val list = when (act) {
            "hot" -> trails.sortedByDescending { it.optInt("Rating") }
            "new" -> trails.sortedByDescending { it.optString("Start") }
            "nearby" -> trails.filter { it.optJSONArray("StartGps")?.length() == 2 }.sortedBy {
                // StartGps is [Lon, Lat]; a flat distance is enough to order nearby trails
                val gps = it.getJSONArray("StartGps")
                hypot((gps.getDouble(0) - lon) * cos(Math.toRadians(lat)), gps.getDouble(1) - lat)
            }
            else -> trails.filter { t -> t.optJSONArray("Tags")?.let { tags -> (0 until tags.length()).any { tags.getString(it) == data.optString("Tag") } } == true }
        }
        return page(list, pageNo, PAGE_SIZE, sign)
    }

    /** The trails that start inside the map's bounds (SwLat, SwLon, NeLat, NeLon), best rated first. */
    private fun trailMap(data: JSONObject, sign: String?): JSONObject {
        val list = trails.filter {
            val gps = it.optJSONArray("StartGps")
            gps?.length() == 2 && gps.getDouble(1) in data.optDouble("SwLat")..data.optDouble("NeLat") &&
                gps.getDouble(0) in data.optDouble("SwLon")..data.optDouble("NeLon")
        }.sortedByDescending { it.optInt("Rating") }
        return page(list, data.optInt("PageNo", 0), MAP_PAGE_SIZE, sign)
    }

    /** Page [pageNo] of [list] in the list envelope, or 304 when the app's [sign] is still that page's. */
    fun page(list: List<JSONObject>, pageNo: Int, size: Int, sign: String?): JSONObject {
        val page = list.drop(pageNo * size).take(size)
        val hasMore = if (list.size > (pageNo + 1) * size) 1 else 0
        val items = JSONArray(page)
        val newSign = sha1("$hasMore$items")
        if (sign == newSign) return JSONObject().put("RetCode", 304).put("Sign", newSign)
        return JSONObject().put("RetCode", 200).put("Sign", newSign).put("HasMore", hasMore)
            .put("Count", page.size).put("List", items)
    }

    /** A stored or uploaded file under res/ (cover, mapcover, track, photo, tlcover). */
    private fun resource(path: String): MockResponse {
        val file = File(dataDir, path.removePrefix("/"))
        if (!file.canonicalPath.startsWith(dataDir.canonicalPath) || !file.isFile) return MockResponse().setResponseCode(404)
        return MockResponse().setBody(Buffer().write(file.readBytes()))
    }

    fun sha1(s: String) = MessageDigest.getInstance("SHA-1").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    /** The app's cipher (AES-256-GCM, a 12-byte IV before the text, Base64) with the app's encrypt key. */
    fun decrypt(text: String): String {
        val all = Base64.getDecoder().decode(text)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, aesKey(APP_KEY), GCMParameterSpec(128, all, 0, 12))
        return String(cipher.doFinal(all, 12, all.size - 12))
    }

    /** The same cipher with the key that the app decrypts replies with, under a fresh random IV. */
    private fun encrypt(text: String): String {
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(REPLY_KEY), GCMParameterSpec(128, iv))
        return Base64.getEncoder().encodeToString(iv + cipher.doFinal(text.toByteArray()))
    }

    private fun aesKey(key: String) = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray()), "AES")

    companion object {
        const val PAGE_SIZE = 10
        const val MAP_PAGE_SIZE = 100
        const val APP_KEY = "YOUR_ENCRYPT_KEY"
        const val REPLY_KEY = "YOUR_DECRYPT_KEY"
    }
}
