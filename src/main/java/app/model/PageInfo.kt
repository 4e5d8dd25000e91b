/*
 * Describes one home trail list; it is Serializable so it can go into a Bundle, and page, section
 * and detail give Home, the kind and the tag.
 */
package app.model

/** The kinds of home trail lists: nearby, newest, or one tag's. */
enum class TagKind { Nearby, New, HomeTag }

/**
 * One home trail list: its kind, its name at the backend ("nearby", "new", or a tag such as
 * "forest") and its tab title. Its statistics name the Home page, the kind as section and the tag as
 * detail.
 */
data class PageInfo(val type: TagKind, val tag: String, val title: String) : java.io.Serializable {
    val page: PageType get() = PageType.Home
    val section: TagKind get() = type
    val detail: String get() = tag
}
