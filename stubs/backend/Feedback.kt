// Part of the backend stand-in (BackendServer): each device's feedback thread with the developers,
// on the server's own "feedback" table, and the web pages that the app opens in its web view.
package backend

import okhttp3.mockwebserver.MockResponse
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/** The feedback actions at the service URL; null for any other call. */
fun BackendServer.feedbackActions(call: BackendServer.Call): JSONObject? {
    if (call.path != "/service") return null
    val did = call.data.optString("Did")
    return when (call.act) {
        // A device's message, kept with the device fields it came with; replies {LastId}
        "feedback" -> {
            val message = call.data.optString("Message").trim()
            if (did.isEmpty() || message.isEmpty()) return fail(400, "Empty message")
            val id = addFeedback(JSONObject(call.data.toString()).put("Message", message).put("Sender", 1)
                .put("Version", call.data.optString("SVer")))
            JSONObject().put("RetCode", 200).put("LastId", id)
        }
        // The device's thread after LastId (all of it without one), oldest first; the app
        // reads this GET through NetworkTasks.fetchRequest, which decrypts it
        "feedback_list" -> {
            call.encrypted = true
            val lastId = call.data.optLong("LastId", -1L)
            val list = table("feedback").filter {
                it.optString("Did") == did && it.optInt("AppId") == call.data.optInt("AppId") && it.getLong("Id") > lastId
            }.sortedBy { it.getLong("Id") }.map { m ->
                JSONObject().apply { for (key in listOf("Id", "Message", "Sender", "Time", "Version")) put(key, m.opt(key)) }
            }
            JSONObject().put("RetCode", 200).put("HasMore", 0).put("Count", list.size).put("List", JSONArray(list))
        }
        else -> null
    }
}

/**
 * Stores [message] ({Did, AppId, Message, Sender: 1 from the device, 0 from the developers}) in its
 * thread under the next id, with the time now (in seconds); returns the id.
 */
fun BackendServer.addFeedback(message: JSONObject): Long = synchronized(this) {
    val feedback = table("feedback")
    val id = (feedback.maxOfOrNull { it.getLong("Id") } ?: 0L) + 1
    feedback.add(message.put("Id", id).put("Time", System.currentTimeMillis() / 1000))
    save("feedback")
    id
}

/**
 * A web page that the app opens (about us, the user agreement): the file at [path] under pages/ in
 * the data folder, or null when there is none.
 */
fun BackendServer.webPage(path: String): MockResponse? {
    val pages = File(dataDir, "pages")
    val file = File(pages, path.removePrefix("/"))
    if (!file.canonicalPath.startsWith(pages.canonicalPath + File.separator) || !file.isFile) return null
    return MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(file.readText())
}
