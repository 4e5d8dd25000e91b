// Part of the backend stand-in (BackendServer): the accounts and their sessions, on the server's
// own "users" table.
package backend

import org.json.JSONObject
import java.util.UUID

/** The account actions at the user URL; null for any other call. */
fun BackendServer.accountActions(call: BackendServer.Call): JSONObject? {
    if (call.path != "/user") return null
    return when (call.act) {
        // A stored login is revalidated with its id and session
        "login" -> user(call.data)?.let { ok(publicUser(it)) } ?: fail(401, "Login expired")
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

/** The account as the app reads it: everything but its e-mail's password. */
fun publicUser(user: JSONObject): JSONObject = JSONObject(user.toString()).apply { remove("Password") }

/** The success envelope around [data]. */
fun ok(data: Any? = null): JSONObject = JSONObject().put("RetCode", 200).apply { if (data != null) put("Data", data) }

/** A failure envelope. */
fun fail(code: Int, message: String): JSONObject = JSONObject().put("RetCode", code).put("Message", message)
