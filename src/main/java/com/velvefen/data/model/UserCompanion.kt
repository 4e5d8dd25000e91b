package com.velvefen.data.model

import app.model.Trail
import model.User
import com.bumptech.glide.f_2
import com.umeng.analytics.pro.A_2
import kotlinx.serialization.KSerializer

class UserCompanion {
    /**
     * 拼接用户资源 URL：http 开头的原样返回，"/" 开头的接在主机地址后，其余拼到该用户的资源目录下。
     */
    fun resolveUrl(type: Int, uid: String, url: String): String {
        if (url.isEmpty()) return ""
        val host = f_2.p().a()
        if (url.startsWith("http")) return url
        if (url.startsWith("/")) return host + url
        val uidCode = Trail.idToCode(uid)
        return A_2.m(StringBuilder().append(host).append("/res/user/").append(uidCode).append("/").append(type), "/", url)
    }

    /**
     * Returns the single shared UserSerializer instance.
     */
    fun serializer(): KSerializer<User> = UserSerializer
}
