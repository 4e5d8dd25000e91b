package app.regex;

import app.callbacks.Encoding;

public abstract class PatternHolder {

    /**
     * Captures a "name_" key of two to seven further characters from a JSON-style get expression.
     */
    public static final Encoding NAME_PATTERN = new Encoding("\\[\"get\",\\s*\"(name_.{2,7})\"\\]");
    public static final Encoding ABBR_PATTERN = new Encoding("\\[\"get\",\\s*\"abbr\"\\]");
}
