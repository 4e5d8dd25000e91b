// Part of the backend stand-in (BackendServer): the users' trail lists (the server's own "lists"
// table, each {Id, UserId, User, Icon, Title, Description, Privacy, Items: [trail ids]}) and the
// trails a user uploaded (the stored trails whose UserId is theirs).
package backend

import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/** The list actions at the list URL (and delete_list at the trails URL), get_user_trail at the user URL; null for any other call. */
fun BackendServer.listActions(call: BackendServer.Call): JSONObject? {
    val known = when (call.path) {
        "/list" -> call.act in setOf("get_user_list", "create_list", "update_list", "add_item", "delete_item", "list_detail")
        "/trails" -> call.act == "delete_list"
        "/user" -> call.act == "get_user_trail"
        else -> false
    }
    if (!known) return null
    val data = call.data
    val sign = call.form.queryParameter("Sign")
    val user = user(data)
    val lists = table("lists")
    val list = lists.firstOrNull { it.optString("Id") == data.optString("Id") }
    fun owned() = list != null && user != null && list.optString("UserId") == user.optString("Id")
    return when (call.act) {
        // A public list is anyone's to read; a private one (Privacy 0) only its owner's
        "list_detail" -> if (list == null || (list.optInt("Privacy") == 0 && !owned())) fail(404, "No such list")
            else page(items(list).mapNotNull { id -> trails.firstOrNull { it.optString("Id") == id } }, data.optInt("PageNo"), LIST_PAGE_SIZE, sign)
        else -> if (user == null) fail(401, "Please sign in") else when (call.act) {
            "get_user_list" -> page(lists.filter { it.optString("UserId") == user.optString("Id") }.map { shown(it) },
                data.optInt("PageNo"), BackendServer.PAGE_SIZE, sign)
            "get_user_trail" -> page(trails.filter { it.optString("UserId") == user.optString("Id") }, data.optInt("PageNo"), BackendServer.PAGE_SIZE, sign)
            "create_list" -> if (data.optString("Title").isBlank()) fail(400, "A list needs a title") else {
                val created = JSONObject().put("Id", UUID.randomUUID().toString().replace("-", "").take(12))
                    .put("UserId", user.optString("Id")).put("User", data.optString("User")).put("Icon", data.optString("Icon"))
                    .put("Title", data.optString("Title")).put("Description", data.optString("Description"))
                    .put("Privacy", data.optInt("Privacy", 2)).put("Items", JSONArray())
                lists.add(created)
                save("lists")
                ok(shown(created))
            }
            "update_list" -> if (!owned()) fail(404, "No such list") else if (data.optString("Title").isBlank()) fail(400, "A list needs a title") else {
                list!!.put("Title", data.optString("Title")).put("Description", data.optString("Description")).put("Privacy", data.optInt("Privacy", 2))
                save("lists")
                ok(shown(list))
            }
            "delete_list" -> if (!owned()) fail(404, "No such list") else {
                lists.remove(list)
                save("lists")
                ok()
            }
            else -> {
                // add_item / delete_item; the favourites list (<userId>_fav) is made on its first trail
                val favId = user.optString("Id") + "_fav"
                val target = list ?: if (data.optString("Id") == favId) JSONObject().put("Id", favId).put("UserId", user.optString("Id"))
                    .put("Title", "Favorites").put("Description", favId).put("Privacy", 0).put("Items", JSONArray()).also { lists.add(it) } else null
                val trailId = data.optString("TrailId")
                when {
                    target == null || target.optString("UserId") != user.optString("Id") -> fail(404, "No such list")
                    trails.none { it.optString("Id") == trailId } -> fail(404, "No such trail")
                    else -> {
                        val ids = items(target).filter { it != trailId } + if (call.act == "add_item") listOf(trailId) else emptyList()
                        target.put("Items", JSONArray(ids))
                        save("lists")
                        ok(shown(target))
                    }
                }
            }
        }
    }
}

/** A list's trails come in pages of this many (the app's list page reads the first). */
private const val LIST_PAGE_SIZE = 100

private fun items(list: JSONObject): List<String> = list.optJSONArray("Items")?.let { a -> List(a.length()) { a.getString(it) } } ?: emptyList()

/** A list as the app reads it: its fields with the number of its trails. */
private fun shown(list: JSONObject): JSONObject = JSONObject(list.toString()).put("Count", items(list).size).apply { remove("Items") }
