package com.google.android.gms.common

import app.boundary.ApiRequests
import app.boundary.CallbackExecutor
import app.boundary.ResultAdapter
import app.location2.NetworkTasks
import app.location2.postForm
import app.request.ApiRequest
import app.res.StringResources

/**
 * The user's trail lists as seen from each trail: which lists a trail is in (filled by the list
 * pages as they load, "add", and by the add/remove requests once they succeed), and the requests
 * that add a trail to a list or remove it (actions add_item / delete_item).
 */
object k_2 {
    private val listsByTrail = HashMap<String, LinkedHashSet<String>>()

    /** Records [trailIds] as added to the list [listId] ("add") or removed from it (any other [op]). */
    @Synchronized
    fun t(op: String, listId: String, trailIds: List<String>) {
        trailIds.forEach { id ->
            val lists = listsByTrail.getOrPut(id) { LinkedHashSet() }
            if (op == "add") lists.add(listId) else lists.remove(listId)
        }
    }

    /** The ids of the lists the trail [sid] is known to be in. */
    @Synchronized
    fun o(sid: String): Set<String> = listsByTrail[sid]?.toSet() ?: emptySet()

    /** Sends [action] for [trailId] in the list [listId]; [onDone] gets (success, message). */
    fun f(action: String, listId: String, trailId: String, onDone: (Boolean, String) -> Unit) {
        val user = CallbackExecutor.userInfo
        // Without a signed-in user nothing is sent; the callback gets false and the sign-in text.
        if (user == null) {
            onDone(false, StringResources.getString(2131755681))
            return
        }
        val params = mapOf("UserId" to user.id, "OpenId" to user.openId, "Id" to listId, "TrailId" to trailId)
        val request = ApiRequest().apply { url = ApiRequests.trailListUrl; this.action = action; this.params = params }
        NetworkTasks.postForm(request, { onDone(false, it as? String ?: "") }, ResultAdapter(onDone, 1))
    }
}
