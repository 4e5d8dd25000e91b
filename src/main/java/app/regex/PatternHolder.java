/*
 * Holds two shared regexes for ["get", …] arrays that name a field.
 */
package app.regex;

import kotlin.text.Regex;

public abstract class PatternHolder {

    /**
     * Group 1 captures "name_" plus 2 to 7 more characters, and whitespace is allowed after the
     * comma.
     */
    public static final Regex NAME_PATTERN = new Regex("\\[\"get\",\\s*\"(name_.{2,7})\"\\]");
    public static final Regex ABBR_PATTERN = new Regex("\\[\"get\",\\s*\"abbr\"\\]");
}
