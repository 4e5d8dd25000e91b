// Part of the backend stand-in (BackendServer): publishing a trail and its owner's edits (info,
// track, cover, photos) on the server's stored trails, with the uploaded files under res/.
package backend

import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.UUID
import java.util.zip.GZIPInputStream

/** The trail-editing actions (at the trail URL; the photos' at the api URL, the hash lookup at the user URL); null for any other call. */
fun BackendServer.trailEditActions(call: BackendServer.Call): JSONObject? {
    val parts = multipart(call.request)
    val act = parts["act"]?.decodeToString() ?: call.act
    // A multipart form's data is encrypted, or plain JSON (the cover's)
    val data = parts["data"]?.decodeToString()?.let { runCatching { JSONObject(decrypt(it)) }.getOrElse { _ -> JSONObject(it) } } ?: call.data
    val user = user(data)
    fun owned(): JSONObject? = trails.firstOrNull { it.optString("Id") == data.optString("Id") && it.optString("UserId") == user?.optString("Id") }
    return when {
        // The trail's JSON without its points in data, the points in TrackData (a gzipped Track),
        // the recorded fixes in SrcTrackData, the cover in CoverData (optional)
        call.path == "/trail" && act == "create_trail" -> {
            if (user == null || data.optString("UserId") != user.optString("Id")) return fail(401, "Login expired")
            val track = parts["TrackData"]?.let { JSONObject(gunzip(it)) } ?: return fail(400, "No track")
            val trail = JSONObject(data.toString()).put("Id", UUID.randomUUID().toString().replace("-", "").take(12))
                .put("Coordinates", track.optJSONArray("Coordinates") ?: JSONArray()).put("CordSys", track.optInt("CordSys"))
            parts["SrcTrackData"]?.let { trail.put("SrcCoordinates", JSONObject(gunzip(it)).optJSONArray("Coordinates")) }
            parts["CoverData"]?.let { trail.put("Cover", storeFile("cover", trail.getString("Id"), it)) }
            addTrail(trail)
            ok(JSONObject().put("Id", trail.getString("Id")), "Trail published")
        }
        // {Id, UserId, OpenId, Title, Description, Type, Rating, Difficult, Tags, Publish}
        call.path == "/trail" && act == "update_trail" -> {
            val trail = owned() ?: return fail(if (user == null) 401 else 404, "No such trail of yours")
            for (key in listOf("Title", "Description", "Type", "Rating", "Difficult", "Tags", "Publish")) if (data.has(key)) trail.put(key, data.get(key))
            save("trails")
            ok(message = "Trail updated")
        }
        // {UserId, OpenId, Hash}: the user's trail published from the device's trail with that hash
        call.path == "/user" && act == "get_trail_by_hash" -> {
            call.encrypted = true
            if (user == null) return fail(401, "Login expired")
            trails.firstOrNull { it.optString("Hash") == data.optString("Hash") && it.optString("UserId") == user.optString("Id") }
                ?.let { ok(it) } ?: fail(404, "No such trail")
        }
        // The edited trail's JSON in data, its points in TrackData
        call.path == "/trail" && act == "update_track" -> {
            val trail = owned() ?: return fail(if (user == null) 401 else 404, "No such trail of yours")
            val track = parts["TrackData"]?.let { JSONObject(gunzip(it)) } ?: return fail(400, "No track")
            for (key in data.keys()) if (key !in setOf("Id", "UserId", "OpenId", "Coordinates", "SrcCoordinates", "Track", "SrcTrack", "Cover", "Points")) trail.put(key, data.get(key))
            trail.put("Coordinates", track.optJSONArray("Coordinates") ?: JSONArray())
            save("trails")
            ok(message = "Track updated")
        }
        // {Id, UserId, OpenId} with the image in CoverData
        call.path == "/trail" && act == "edit_trail_cover" -> {
            val trail = owned() ?: return fail(if (user == null) 401 else 404, "No such trail of yours")
            val image = parts["CoverData"]?.takeIf { it.isNotEmpty() } ?: return fail(400, "No image")
            trail.put("Cover", storeFile("cover", trail.getString("Id"), image))
            save("trails")
            ok(message = "Cover changed")
        }
        // {Id, UserId, Session, OpenId, PhotosInfo: [{LId, Loc, Elev, TS, ...}]}, the n-th image in ImageData<n>
        call.path == "/api" && act == "add_trail_photos" -> {
            val trail = owned() ?: return fail(if (user == null) 401 else 404, "No such trail of yours")
            val infos = data.optJSONArray("PhotosInfo") ?: JSONArray()
            val points = trail.optJSONArray("Points") ?: JSONArray().also { trail.put("Points", it) }
            for (i in 0 until infos.length()) {
                val image = parts["ImageData$i"] ?: return fail(400, "No image $i")
                val info = infos.getJSONObject(i)
                val point = JSONObject().put("Id", UUID.randomUUID().toString().replace("-", "").take(12))
                    .put("Cover", storeFile("photo", trail.getString("Id"), image)).put("LId", info.optString("LId"))
                for (key in listOf("Loc", "Elev", "TS")) if (info.has(key)) point.put(key, info.get(key))
                points.put(point)
            }
            save("trails")
            ok(message = "${infos.length()} photos added")
        }
        // {Id, UserId, OpenId, PhotoId}
        call.path == "/trail" && act == "delete_trail_photo" -> {
            val trail = owned() ?: return fail(if (user == null) 401 else 404, "No such trail of yours")
            val points = trail.optJSONArray("Points") ?: JSONArray()
            val index = (0 until points.length()).firstOrNull { points.getJSONObject(it).optString("Id") == data.optString("PhotoId") }
                ?: return fail(404, "No such photo")
            points.remove(index)
            save("trails")
            ok(message = "Photo deleted")
        }
        else -> null
    }
}

/** Writes an uploaded image of trail [id] under res/[kind]/; returns its server path. */
private fun BackendServer.storeFile(kind: String, id: String, bytes: ByteArray): String {
    val path = "res/$kind/$id/${UUID.randomUUID().toString().take(8)}.jpg"
    File(dataDir, path).apply { parentFile.mkdirs() }.writeBytes(bytes)
    return "/$path"
}

private fun gunzip(bytes: ByteArray) = GZIPInputStream(bytes.inputStream()).readBytes().decodeToString()
