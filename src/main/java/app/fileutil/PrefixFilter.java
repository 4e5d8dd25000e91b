package app.fileutil;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 文件名前缀过滤器
 * <p>
 * 根据文件名前缀过滤文件。
 */
public final class PrefixFilter implements FilenameFilter {

    /** 文件名前缀 */
    public final String prefix;

    public PrefixFilter(String prefix) {
        this.prefix = prefix;
    }

    /**
     * 判断文件是否被接受
     *
     * @param dir 文件所在目录
     * @param name 文件名
     * @return 若文件名以 "${prefix}." 开头则返回 true
     */
    @Override
    public final boolean accept(File dir, String name) {
        // The dot is appended, so prefix "log" accepts "log.txt" but not "log" or "logfile.txt".
        return name.startsWith(this.prefix + '.');
    }
}
