package com.bumptech.glide

import app.model.CommonResponse
import org.json.JSONObject

object c_2 {
    /** The common envelope {RetCode, HasMore, Message, Sign} of a reply, or null when it isn't JSON. */
    @JvmStatic
    fun M(json: String): CommonResponse? = try {
        val o = JSONObject(json)
        CommonResponse(o.getInt("RetCode"), o.optInt("HasMore"), o.optString("Message"), o.optString("Sign"))
    } catch (e: Exception) {
        null
    }
}
