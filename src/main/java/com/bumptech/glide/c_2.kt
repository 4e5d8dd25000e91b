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

    /** This app's version name, "" when the package can't be read. */
    @JvmStatic
    fun z(): String = try {
        e_2.m().packageManager.getPackageInfo(e_2.m().packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }

    /** This app's version code, 0 when the package can't be read. */
    @JvmStatic
    fun y(): Int = try {
        e_2.m().packageManager.getPackageInfo(e_2.m().packageName, 0).longVersionCode.toInt()
    } catch (e: Exception) {
        0
    }
}
