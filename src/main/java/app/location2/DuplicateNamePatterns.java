/*
 * Declares one int constant equal to zero and runs a static initializer that compiles a regular
 * expression.
 */
package app.location2;

import java.util.regex.Pattern;

public abstract class DuplicateNamePatterns {

    public static final int UNSET = 0;

    static {
        // 文件名结尾带数字后缀的正则模式：匹配 "xxxx(1).ext" 或 "xxxx(12).ext" 等格式
        Pattern.compile("(.*)\\(\\d+\\)(\\..{3,4})$");
    }
}
