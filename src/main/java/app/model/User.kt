/*
 * Holds a user profile deserialized from JSON with capitalized keys, and builds avatar URLs from
 * the icon value through the companion resolveUrl helper, which other code can also call with its
 * own size, id and path.
 */
package app.model

import com.bumptech.glide.f_2
import com.umeng.analytics.pro.A_2
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class User(
    @SerialName("Id")
    val id: String = "",
    @SerialName("OpenId")
    var openId: String = "",
    @SerialName("Session")
    val session: String = "",
    @SerialName("Name")
    var name: String = "",
    var gender: Int = 0,
    @SerialName("Icon")
    var icon: String = "",
    @SerialName("Platform")
    var platform: String = "",

    @SerialName("Priority")
    private val priority: Int = 0,
    @SerialName("FansCnt")
    val fansCnt: Int = 0,
    @SerialName("FollowerCnt")
    val followerCnt: Int = 0,
    @SerialName("CmtCnt")
    private val cmtCnt: Int = 0,
    @SerialName("TrailCnt")
    val trailCnt: Int = 0,
    @SerialName("Distance")
    val totalDistance: Double = 0.0,
    private val birthday: String = "",
    @SerialName("Intro")
    var intro: String = "",
    private val cover: String = "",
    @SerialName("FavTypes")
    var favTypes: List<String> = listOf(),
    private val isFollow: Int = 0
    ) {

    // Serialized, but not part of equals/hashCode/toString
    private val isOnline: Boolean = true

    fun resetGender() { gender = -1 }

    fun setGooglePlatform() { platform = "Google" }

    /**
     * Both avatar getters differ only in the size segment, 300 here and 100 below.
     */
    fun getAvatarUrl(): String = User.resolveUrl(300, id, icon)

    fun getSmallAvatarUrl(): String = User.resolveUrl(100, id, icon)

    companion object {
        /**
         * 拼接用户资源 URL：http 开头的原样返回，"/" 开头的接在主机地址后，其余拼到该用户的资源目录下。
         */
        fun resolveUrl(type: Int, uid: String, url: String): String {
            // Empty input returns an empty string before the prefix is read.
            if (url.isEmpty()) return ""
            val host = f_2.p().a()
            // The prefix is read first, but an http URL returns unchanged without it.
            if (url.startsWith("http")) return url
            if (url.startsWith("/")) return host + url
            val uidCode = Trail.idToCode(uid)
            // For type 300 and url a.png, the builder holds prefix/res/user/<code>/300 and is
            // passed to A_2.m along with a slash and the url.
            return A_2.m(StringBuilder().append(host).append("/res/user/").append(uidCode).append("/").append(type), "/", url)
        }
    }

}
