package app.location2;

/**
 * 网络类型枚举
 * <p>
 * 表示设备当前的网络连接类型。
 */
public enum NetworkType {
    /** 无网络连接 */
    NONE,

    /** Wi-Fi 网络 */
    WIFI,

    /** 移动网络 */
    MOBILE,

    /** 其他类型网络 */
    OTHER;

    /**
     * The declaration order sets ordinal(), so reordering constants changes any stored ordinals.
     */
    NetworkType() {
    }
}
