/*
 * Holds a stored tile's file path and its x/y grid position. Equality and hashing cover all four
 * properties, including the PNG mimeType.
 */
package app.geo

class DownloadedTile(
    val path: String,
    val x: Int,
    val y: Int
) {
    /**
     * This is the same constant for every instance, so it never makes two tiles compare unequal.
     */
    val mimeType = "image/png"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DownloadedTile) return false
        if (x != other.x) return false
        if (y != other.y) return false
        if (path != other.path) return false
        if (mimeType != other.mimeType) return false
        return true
    }

    override fun hashCode(): Int {
        var result = x.hashCode()
        result = result * 31 + y.hashCode()
        result = result * 31 + path.hashCode()
        return result * 31 + mimeType.hashCode()
    }

    override fun toString(): String = "DownloadedTile(x=$x, y=$y, path=$path, mimeType=$mimeType)"
}
