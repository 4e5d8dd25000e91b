package app.callbacks

import app.location2.CipherHelper

/** The encoding of the "data" and "extra" fields of uploads. */
object Encoding {
    /** [text] encrypted with the default key. */
    @JvmStatic
    fun encode(text: String): String = CipherHelper.encrypt(text)
}
