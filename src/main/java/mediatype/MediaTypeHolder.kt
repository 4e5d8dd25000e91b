/*
 * Holds a media type's parts, and the patterns used to match its type and its parameters.
 */
package mediatype

/** A parsed media type such as "text/plain; charset=utf-8"; parameters are kept as name, value pairs. */
class MediaTypeHolder(
    val mediaType: String,
    val type: String,
    val subtype: String,
    val parameterNamesAndValues: Array<String>
) {
    override fun toString() = mediaType

    companion object {
        private const val TOKEN = "([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)"
        private const val QUOTED = "\"([^\"]*)\""

        val TYPE_SUBTYPE = Regex("$TOKEN/$TOKEN")

        /**
         * Group 1 is the parameter name, group 2 a token value and group 3 a double-quoted value;
         * a bare ";" also matches.
         */
        val PARAMETER = Regex(";\\s*(?:$TOKEN=(?:$TOKEN|'[^']*'|$QUOTED))?")
    }
}
