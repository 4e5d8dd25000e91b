/*
 * Decodes the string body as a ListResponse of Trail and hands its list to the map listeners'
 * beginFrameListener, returning Unit. A cached body and a fresh one take the same path, and a null
 * listener drops the list.
 */
package a4

import app.gpx.TrailMapListeners
import app.model.Trail
import com.velvefen.data.model.ListResponse
import kotlinx.serialization.json.Json

/**
 * Reply handler of a cached list request (body, from-cache flag); [kind] picks the reply's use.
 * Kind 10 (the only one called): the trails of the Map tab's visible area go to the tab's result listener.
 */
class AreaTrailsReply(val kind: Int, val target: Any?) : (Any?, Any?) -> Any? {
    override fun invoke(body: Any?, fromCache: Any?): Any? {
        val page = json.decodeFromString(ListResponse.serializer(Trail.serializer()), body as String)
        (target as TrailMapListeners).beginFrameListener?.invoke(page.list)
        return Unit
    }

    private companion object {
        /**
         * Shared decoder; ignoreUnknownKeys lets the body carry fields the model lacks instead of
         * failing the decode.
         */
        val json = Json { ignoreUnknownKeys = true }
    }
}
