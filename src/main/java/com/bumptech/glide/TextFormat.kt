package com.bumptech.glide

/** Text tidied for single-line inputs. */
object TextFormat {
    /** A title on one line: line breaks become spaces and the ends are trimmed. */
    @JvmStatic
    fun formatTitle(title: String): String = title.replace(Regex("\\s*[\\r\\n]+\\s*"), " ").trim()
}
