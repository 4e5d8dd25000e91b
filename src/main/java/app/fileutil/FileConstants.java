/*
 * Exposes the platform file separator and a UTF-8 Charset; the static initializer sets both, and
 * DEFAULT_CHARSET refers to the same Charset object as UTF8.
 */
package app.fileutil;

import java.io.File;
import java.nio.charset.Charset;

public abstract class FileConstants {

    public static final String SEPARATOR;

    public static final Charset UTF8;

    public static final Charset DEFAULT_CHARSET;

    static {
        var separator = File.separator;
        SEPARATOR = separator;
        Charset utf8 = java.nio.charset.Charset.forName("UTF-8");
        UTF8 = utf8;
        DEFAULT_CHARSET = utf8;
    }
}
