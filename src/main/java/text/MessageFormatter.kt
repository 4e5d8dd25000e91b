/*
 * A formatter for %s only, which never throws when the counts don't match.
 */
package text

/** Fills each "%s" of a template with the next argument; arguments left over are appended in brackets. */
object MessageFormatter {
    fun format(template: String, vararg args: Any?): String {
        val out = StringBuilder()
        var start = 0
        var i = 0
        while (i < args.size) {
            val at = template.indexOf("%s", start)
            if (at < 0) break
            out.append(template, start, at).append(args[i++])
            start = at + 2
        }
        out.append(template, start, template.length)
        // format("x %s", 1, 2) gives "x 1 [2]"; format("%s %s", 1) leaves the second %s as plain
        // text.
        if (i < args.size) out.append(args.drop(i).joinToString(", ", " [", "]"))
        return out.toString()
    }
}
