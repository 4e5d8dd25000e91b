/*
 * Holds a trail list deserialized from JSON with capitalized keys, and builds its cover image URL
 * from the stored cover value and the list id.
 */
package app.model

import com.bumptech.glide.f_2
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TrailList(
    @SerialName("Id")
    var id: String = "",
    @SerialName("Title")
    var title: String = "",
    @SerialName("Cover")
    private val cover: String = "",
    @SerialName("Description")
    val description: String = "",
    @SerialName("Privacy")
    val privacy: Int = 2,

    @SerialName("Count")
    val count: Int = 0,
    @SerialName("UserId")
    private val userId: String = "",
    @SerialName("User")
    private val user: String = "",
    @SerialName("Icon")
    private val icon: String = "",
) {
    override fun toString(): String {
        return "Traillist(id=$id, title=$title, cover=$cover, description=$description, privacy=$privacy, count=$count, userId=$userId, user=$user, icon=$icon)"
    }

    /**
     * A value starting with http passes through, and one starting with a slash is appended to the
     * f_2.p().a() prefix. A bare name like a.jpg becomes prefix/res/tlcover/<code>/300/a.jpg,
     * where code comes from Trail.idToCode(id).
     */
    val coverUrl: String
        get() {
            return when {
                // An empty cover yields an empty URL, never a bare prefix.
                cover.isEmpty() -> ""

                cover.startsWith("http") -> cover

                cover.startsWith("/") -> "${f_2.p().a()}$cover"

                else -> {
                    val code = Trail.idToCode(id)
                    "${f_2.p().a()}/res/tlcover/$code/300/$cover"
                }
            }
        }
}
