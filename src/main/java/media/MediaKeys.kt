/*
 * Builds string keys from a photo's media fields or from its URI, with different prefixes so the
 * two kinds never collide.
 */
package media

/**
 * Keys that name one photo the same way each time it is picked, so a photo already on a trail is
 * recognised: from its media row, or from its URI when the row can't be read.
 */
object MediaKeys {
    @JvmStatic
    fun forMedia(id: Long, size: Long, dateTaken: Long, dateAdded: Long, width: Int, height: Int): String =
        "media:$id:$size:$dateTaken:$dateAdded:${width}x$height"

    @JvmStatic
    fun forUri(uri: String): String = "uri:$uri"
}
