// Part of the backend stand-in (BackendServer): the accounts and their sessions, on the server's
// own "users" table.
package backend

import okhttp3.MultipartReader
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import java.io.File
import java.util.UUID

/** The account actions at the user URL; null for any other call. */
fun BackendServer.accountActions(call: BackendServer.Call): JSONObject? {
    if (call.path != "/user") return null
    val parts = multipart(call.request)
    val data = call.data
    return when (parts["act"]?.decodeToString() ?: call.act) {
        // A stored login is revalidated with its id and session
        "login" -> user(call.data)?.let { ok(publicUser(it)) } ?: fail(401, "Login expired")
        // An e-mail sign-in ({Platform: "Email", Email, Password}) or a third-party one ({OpenId,
        // Name, Platform, IconUrl, Gender}: the account is made at its first sign-in)
        "reg" -> if (data.optString("Platform") == "Email") {
            val user = users.firstOrNull { it.optString("Platform") == "Email" && it.optString("Email") == data.optString("Email") }
            when {
                user == null -> fail(404, "No account with this e-mail")
                user.optString("Password") != data.optString("Password") -> fail(403, "Wrong password")
                else -> ok(publicUser(newSession(user)))
            }
        } else {
            val user = users.firstOrNull { it.optString("Platform") == data.optString("Platform") && it.optString("OpenId") == data.optString("OpenId") }
            ok(publicUser(if (user != null) newSession(user) else newUser(JSONObject().put("OpenId", data.optString("OpenId"))
                .put("Name", data.optString("Name")).put("Platform", data.optString("Platform"))
                .put("Icon", data.optString("IconUrl")).put("gender", data.optInt("Gender")))))
        }
        // {Platform, Email, Password, Name}: a new e-mail account, signed in with afterwards
        "email_signup" -> if (users.any { it.optString("Platform") == "Email" && it.optString("Email") == data.optString("Email") })
            fail(409, "This e-mail already has an account")
        else ok(message = "Account made for ${newUser(data).getString("Email")}: sign in with it")
        // {Id, OpenId, OldPassword, NewPassword}
        "change_pwd" -> user(data)?.let { user ->
            if (user.optString("Password") != data.optString("OldPassword")) fail(403, "Wrong old password")
            else { user.put("Password", data.optString("NewPassword")); save("users"); ok(message = "Password changed") }
        } ?: fail(401, "Login expired")
        // {Id, Session, OpenId, Name, Intro, FavTypes}
        "edt" -> user(data)?.let { user ->
            user.put("Name", data.optString("Name")).put("Intro", data.optString("Intro")).put("FavTypes", data.optJSONArray("FavTypes"))
            save("users")
            ok(publicUser(user), "Profile saved")
        } ?: fail(401, "Login expired")
        // A multipart form: the image CoverData and data {Id, Session, OpenId, Name, Platform}
        "edit_icon" -> {
            val form = parts["data"]?.decodeToString() ?: ""
            val user = user(runCatching { JSONObject(decrypt(form)) }.getOrElse { JSONObject(form) })
            val image = parts["CoverData"]
            when {
                user == null -> fail(401, "Login expired")
                image == null || image.isEmpty() -> fail(400, "No image")
                else -> {
                    val name = "icon-${System.currentTimeMillis()}.jpg"
                    File(dataDir, "res/user/${user.getString("Id")}").apply { mkdirs() }.resolve(name).writeBytes(image)
                    user.put("Icon", url("/res/user/${user.getString("Id")}/$name"))
                    save("users")
                    ok(publicUser(user), "Avatar saved")
                }
            }
        }
        else -> null
    }
}

/** A new account with a fresh id, OpenId and session, stored in the users table. */
fun BackendServer.newUser(fields: JSONObject): JSONObject {
    val user = JSONObject(fields.toString())
        .put("Id", UUID.randomUUID().toString().replace("-", "").take(12))
        .put("OpenId", fields.optString("OpenId").ifEmpty { UUID.randomUUID().toString() })
        .put("Session", UUID.randomUUID().toString())
    users.add(user)
    save("users")
    return user
}

/** [user] signed in anew: a fresh session replaces the one it had. */
fun BackendServer.newSession(user: JSONObject): JSONObject {
    user.put("Session", UUID.randomUUID().toString())
    save("users")
    return user
}

/** The parts of a multipart form [request] by name (empty for any other request). */
fun multipart(request: RecordedRequest): Map<String, ByteArray> {
    val boundary = request.getHeader("Content-Type")?.takeIf { it.startsWith("multipart/") }
        ?.substringAfter("boundary=", "")?.trim('"') ?: return emptyMap()
    val reader = MultipartReader(request.body.clone(), boundary)
    val parts = HashMap<String, ByteArray>()
    while (true) {
        val part = reader.nextPart() ?: break
        val name = part.headers["Content-Disposition"]?.substringAfter("name=\"", "")?.substringBefore('"') ?: continue
        parts[name] = part.body.readByteArray()
    }
    return parts
}

/** The account as the app reads it: everything but its e-mail's password. */
fun publicUser(user: JSONObject): JSONObject = JSONObject(user.toString()).apply { remove("Password") }

/** The success envelope around [data], with [message] for the app to show. */
fun ok(data: Any? = null, message: String = ""): JSONObject = JSONObject().put("RetCode", 200).put("Message", message)
    .apply { if (data != null) put("Data", data) }

/** A failure envelope. */
fun fail(code: Int, message: String): JSONObject = JSONObject().put("RetCode", code).put("Message", message)
