package app.model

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

}
