package app.model

import com.bumptech.glide.f_2
import com.umeng.analytics.pro.A_2
import kotlinx.serialization.Serializable

@Serializable
data class User(
    val id: String = "",
    var openId: String = "",
    val session: String = "",
    var name: String = "",
    var gender: Int = 0,
    var icon: String = "",
    var platform: String = "",

    private val priority: Int = 0,
    val fansCnt: Int = 0,
    val followerCnt: Int = 0,
    private val cmtCnt: Int = 0,
    val trailCnt: Int = 0,
    val totalDistance: Double = 0.0,
    private val birthday: String = "",
    var intro: String = "",
    private val cover: String = "",
    var favTypes: List<String> = listOf(),
    private val isFollow: Int = 0
    ) {

    // Serialized, but not part of equals/hashCode/toString
    private val isOnline: Boolean = true

    /**
     * -1 lies outside the default value of 0.
     */
    fun resetGender() { gender = -1 }

    fun setGooglePlatform() { platform = "Google" }

    fun getAvatarUrl(): String = User.resolveUrl(300, id, icon)

    /**
     * Same icon as getAvatarUrl, requested at size 100 instead of 300.
     */
    fun getSmallAvatarUrl(): String = User.resolveUrl(100, id, icon)

    companion object {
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
    }

}
