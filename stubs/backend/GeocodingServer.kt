// Stand-in for the outside geocoding service that the map's place search asks (which can't be
// had): a small HTTP server on this machine (OkHttp's mockwebserver) that answers GET ?q=&limit=
// with the stored places whose name or address contains the query, as
// [{"name", "display_name", "lat", "lon"}].
package backend

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

class GeocodingServer(private val places: List<JSONObject>) {
    private val server = MockWebServer()

    /** Starts on a free local port; returns the URL to set as RemoteConfig MapSearch/Url. */
    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl ?: return MockResponse().setResponseCode(400)
                val query = url.queryParameter("q")?.trim().orEmpty()
                if (query.isEmpty()) return MockResponse().setResponseCode(400)
                val limit = url.queryParameter("limit")?.toIntOrNull() ?: 10
                val found = places.filter {
                    it.optString("name").contains(query, true) || it.optString("display_name").contains(query, true)
                }.take(limit)
                return MockResponse().setHeader("Content-Type", "application/json").setBody(JSONArray(found).toString())
            }
        }
        server.start()
        return server.url("/search").toString()
    }

    fun shutdown() = server.shutdown()
}
