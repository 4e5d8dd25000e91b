// Part of the backend stand-in (BackendServer): live tracks at the live-track URL. One device
// shares the track it records (start, numbered batches of points, stop), others watch it: the
// session with all its points, the segments after a number, and new segments pushed over a
// WebSocket (mockwebserver's upgrade). Sessions are the server's own "livetracks" table.
package backend

import okhttp3.HttpUrl
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.roundToLong

/** The open watchers' sockets of each session. */
private val watchers = HashMap<String, MutableSet<WebSocket>>()

/** The live-track actions; null for any other call. */
fun BackendServer.liveTrackActions(call: BackendServer.Call): JSONObject? {
    if (call.path != "/livetrack") return null
    val data = call.data
    val sessions = table("livetracks")
    val session = sessions.firstOrNull { it.optString("SessionId") == data.optString("SessionId") }
    return when (call.act) {
        // {UserId, Name}: a new session; replies {SessionId, ShareUrl}
        "start" -> {
            val id = sha1("${data.optString("UserId")}-${System.nanoTime()}").take(16)
            sessions.add(JSONObject().put("SessionId", id).put("UserId", data.optString("UserId"))
                .put("Title", data.optString("Name")).put("Status", "active").put("NS", 1).put("NP", 1)
                .put("St", JSONArray(listOf(0, 0, 0))).put("Segments", JSONArray()))
            save("livetracks")
            ok(JSONObject().put("SessionId", id).put("ShareUrl", url("/live/$id")))
        }
        // {SessionId, SegmentSeq, PointSeq, Points [[lat, lon, ele, time]], Distance, Ascent, Seconds}:
        // the next batch is kept and pushed to the watchers; replies {V, NS, NP}, or 409 with the
        // numbers expected when the batch is not the next one
        "upload" -> {
            if (session == null || session.optString("Status") != "active") return fail(404, "No such live track")
            val ns = session.getInt("NS")
            val np = session.getInt("NP")
            val points = data.optJSONArray("Points") ?: JSONArray()
            if (data.optInt("SegmentSeq") != ns || data.optInt("PointSeq") != np || points.length() == 0) {
                return fail(409, "Out of step").put("Data", JSONObject().put("ExpectedSegmentSeq", ns).put("ExpectedPointSeq", np))
            }
            val segment = JSONArray().put(ns).put(np).put(points)
            session.getJSONArray("Segments").put(segment)
            session.put("NS", ns + 1).put("NP", np + points.length())
                .put("St", JSONArray(listOf(data.optDouble("Distance", 0.0), data.optDouble("Ascent", 0.0), data.optDouble("Seconds", 0.0))))
            save("livetracks")
            push(session, JSONObject().put("T", "s").put("G", wireSegment(segment)).put("St", session.get("St")).put("V", viewers(session)))
            ok(JSONObject().put("V", viewers(session)).put("NS", ns + 1).put("NP", np + points.length()))
        }
        // {SessionId}: the session ends; its watchers are told
        "stop" -> {
            if (session == null) return fail(404, "No such live track")
            session.put("Status", "stopped")
            save("livetracks")
            push(session, JSONObject().put("T", "stopped"))
            ok()
        }
        // {SessionId}: the session with all its points; {SessionId, AfterSegmentSeq}: the segments
        // after that one. The watch screen decrypts these replies (NetworkTasks.fetchRequest).
        "get" -> {
            call.encrypted = true
            if (session == null) return fail(404, "No such live track")
            val segments = session.getJSONArray("Segments")
            val reply = JSONObject().put("Title", session.optString("Title")).put("Status", session.optString("Status"))
                .put("St", session.get("St")).put("V", viewers(session))
            if (data.has("AfterSegmentSeq")) {
                val after = data.optInt("AfterSegmentSeq")
                reply.put("Seg", JSONArray((0 until segments.length()).map { segments.getJSONArray(it) }
                    .filter { it.getInt(0) > after }.map { wireSegment(it) }))
            } else {
                val coords = JSONArray()
                for (i in 0 until segments.length()) {
                    val points = segments.getJSONArray(i).getJSONArray(2)
                    for (j in 0 until points.length()) coords.put(JSONArray(fixed(points.getJSONArray(j))))
                }
                reply.put("Coords", coords).put("LS", session.getInt("NS") - 1).put("LP", session.getInt("NP") - 1)
                // The stream is offered while the session runs, unless the stored config turns it off
                if (session.optString("Status") == "active" && config.optJSONObject("LiveTrack")?.optBoolean("WebSocket", true) != false) {
                    reply.put("WsUrl", url("/livetrack/ws").replaceFirst("http", "ws") + "?SessionId=" + session.getString("SessionId"))
                }
            }
            ok(reply)
        }
        else -> null
    }
}

/** The WebSocket upgrade of a watcher of session SessionId ([url] /livetrack/ws); null for any other address. */
fun BackendServer.liveTrackSocket(url: HttpUrl): MockResponse? {
    if (url.encodedPath != "/livetrack/ws") return null
    val id = url.queryParameter("SessionId") ?: ""
    return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            synchronized(this@liveTrackSocket) { watchers.getOrPut(id) { HashSet() }.add(webSocket) }
        }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(code, null)
            onFailure(webSocket, RuntimeException(reason), null)
        }
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            synchronized(this@liveTrackSocket) { watchers[id]?.remove(webSocket) }
        }
    })
}

/** How many watch the session over its stream. */
private fun viewers(session: JSONObject) = watchers[session.getString("SessionId")]?.size ?: 0

/** How many watch session [id] over its stream now (for tests, which wait for a watcher's socket). */
fun BackendServer.liveViewers(id: String) = synchronized(this) { watchers[id]?.size ?: 0 }

private fun push(session: JSONObject, message: JSONObject) {
    watchers[session.getString("SessionId")]?.forEach { it.send(message.toString()) }
}

/** A point [lat, lon, ele, time] in the watch screen's units: millionths of a degree, hundredths of a metre, ms. */
private fun fixed(p: JSONArray) = listOf((p.getDouble(0) * 1e6).roundToLong(), (p.getDouble(1) * 1e6).roundToLong(),
    (p.getDouble(2) * 100).roundToLong(), p.getLong(3))

/** A kept segment [seq, first point's seq, points] as the watch screen reads it: [seq, first point's seq, first point, deltas from each point to the next]. */
private fun wireSegment(segment: JSONArray): JSONArray {
    val points = segment.getJSONArray(2).let { a -> List(a.length()) { fixed(a.getJSONArray(it)) } }
    val deltas = points.zipWithNext { a, b -> JSONArray(List(4) { b[it] - a[it] }) }
    return JSONArray().put(segment.getInt(0)).put(segment.getInt(1)).put(JSONArray(points[0])).put(JSONArray(deltas))
}
