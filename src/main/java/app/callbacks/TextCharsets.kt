/*
 * One shared Charset constant fixes exported text to UTF-8.
 */
package app.callbacks

import java.nio.charset.Charset

/** The character set of exported text files. */
object TextCharsets {
    @JvmField
    val DEFAULT: Charset = Charsets.UTF_8
}
