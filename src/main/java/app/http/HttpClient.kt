package app.http

import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/** Plain GET requests for text replies (the route planner's directions lookups). */
class HttpClient {
    private val client = OkHttpClient()

    /** The body of a successful GET of [url]; null when the request fails or the reply is not 2xx. */
    fun get(url: String): String? = try {
        client.newCall(Request.Builder().url(url).build()).execute().use { if (it.isSuccessful) it.body?.string() else null }
    } catch (e: IOException) {
        null
    }
}
