/*
 * The class only carries kind; the companion does the work. It keeps an in-memory map from trail
 * id to the ids of the lists holding it, written by t as list pages load and read by o, both
 * holding the map's lock; o hands back a copy, so later changes don't show through it. f sends one
 * membership change for the signed-in user.
 */
package com.google.android.gms.common

import app.boundary.ApiRequests
import app.boundary.CallbackExecutor
import app.boundary.ResultAdapter
import app.location2.NetworkTasks
import app.request.ApiRequest
import app.res.StringResources
import com.velvefen.hikely.R

/**
 * A key told apart by its [kind] (the client keys of the API singletons, the import order). The
 * companion keeps which of the user's lists hold each trail, as the list pages load, and sends
 * the add/remove of a trail to a list.
 */
class k_2(val kind: Int) {
    companion object {
        /** Trail id -> ids of the lists that hold it. */
        private val listsByTrail = HashMap<String, MutableSet<String>>()

        /** Records ([op] "add") or forgets (any other op) that list [listId] holds [trailIds]. */
        @JvmStatic
        fun t(op: String, listId: String, trailIds: List<String>) = synchronized(listsByTrail) {
            for (id in trailIds) {
                // The set is made on the first add and keeps insertion order, so a repeated add
                // changes nothing; a remove for an unknown trail does nothing, and a trail's set
                // can end up empty rather than removed.
                if (op == "add") listsByTrail.getOrPut(id) { LinkedHashSet() }.add(listId)
                else listsByTrail[id]?.remove(listId)
            }
        }

        /** The ids of the lists known to hold trail [trailId]. */
        @JvmStatic
        fun o(trailId: String): Set<String> = synchronized(listsByTrail) { listsByTrail[trailId]?.toSet() ?: emptySet() }

        /** Sends [action] ("add_item" / "delete_item") of trail [trailId] to list [listId]; [callback] gets (ok, message). */
        @JvmStatic
        fun f(action: String, listId: String, trailId: String, callback: (Boolean, String) -> Unit) {
            val user = CallbackExecutor.userInfo
            // Without a signed-in user no request is sent, and the callback gets false and the
            // login prompt at once, on the calling thread.
            if (user == null) {
                callback(false, StringResources.string(R.string.please_login))
                return
            }
            val request = ApiRequest()
            request.url = ApiRequests.listUrl
            request.action = action
            request.params = mapOf("UserId" to user.id, "OpenId" to user.openId, "Id" to listId, "TrailId" to trailId)
            val onReply = ResultAdapter(callback, 1)
            // A network error gives false with its text, or empty text when it has none; any reply
            // goes to onReply with key and body as text.
            NetworkTasks.postForm(request, { callback(false, it?.toString() ?: "") }, { key, body -> onReply(key.toString(), body.toString()) })
        }
    }
}
