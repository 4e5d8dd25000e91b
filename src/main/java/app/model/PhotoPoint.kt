/*
 * Maps a serialized photo record; buildImageUrl turns its cover into a full image address,
 * choosing the form from how the cover string begins.
 */
package app.model

import com.bumptech.glide.f_2
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class PhotoPoint (
    @SerialName("Id")
    var id: String = "",
    @SerialName("Cover")
    var cover: String = "",
    @SerialName("Loc")
    var loc: List<Double>? = null,
    @SerialName("Elev")
    var elev: Double? = null,
    @SerialName("TS")
    var time: Long? = null,
    @SerialName("Title")
    var title: String? = null,
    @SerialName("LId")
    var localId: String? = null,
) {
    /**
     * 从轨迹ID和照片ID生成图片URL
     * @param size 尺寸
     * @return 图片URL
     */
    fun buildImageUrl(
         size: Int = 3
    ): String {
        // An empty cover yields an empty string, not an address.
        if (this.cover.isEmpty()) return ""
        // Covers starting with http, which includes https, are returned unchanged.
        if (this.cover.startsWith("http")) {return this.cover}
        // A cover starting with a slash is a path, so it only gets the f_2.p().a() prefix.
        if (this.cover.startsWith("/")) return f_2.p().a() + cover
        val tid = Trail.idToCode(this.id)
        // ID 首尾字符（小写）作为目录名，ID 过短时用 "xx"
        val pid = if (this.id.length < 2) "xx" else "${this.id.first().toString()}${this.id.last().toString()}".lowercase()
        // Example: id "Ab12Z" with size 3 gives the prefix, then /res/photo/, then the tid, then
        // /az/3/ and the cover.
        return f_2.p().a() + "/res/photo/" + tid + "/" + pid + "/" + size + "/" + cover
    }
}
