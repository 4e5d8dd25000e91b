package app.callbacks

/** Text replacement for names built from titles. */
object TextReplacer {
    /** [text] with every [old] replaced by [new]. */
    @JvmStatic
    fun replace(text: String, old: String, new: String): String = text.replace(old, new)
}
