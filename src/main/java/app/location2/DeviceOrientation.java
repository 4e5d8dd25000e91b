/*
 * Immutable holder for three float angles with value-based equality. equals and hashCode both use
 * all three fields, so equal instances always hash alike and can be used as map keys or set
 * members.
 */
package app.location2;

/**
 * 设备方位数据类
 * <p>
 * 封装设备的方位角、俯仰角和横滚角。
 */
public final class DeviceOrientation {

    /** 方位角（Azimuth） */
    public final float azimuth;

    /** 俯仰角（Pitch） */
    public final float pitch;

    /** 横滚角（Roll） */
    public final float roll;

    public DeviceOrientation(float azimuth, float pitch, float roll) {
        this.azimuth = azimuth;
        this.pitch = pitch;
        this.roll = roll;
    }

    /**
     * 判断两个对象是否相等
     *
     * @param obj 另一个对象
     * @return 若所有分量都相等则返回 true
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else {
            if (obj instanceof DeviceOrientation) {
                DeviceOrientation other = (DeviceOrientation) obj;
                // Float.compare is used instead of == so that NaN equals NaN and 0.0f differs from
                // -0.0f. This matches the bit-based Float.hashCode and keeps the equals/hashCode
                // contract.
                return Float.compare(this.azimuth, other.azimuth) == 0
                        && Float.compare(this.pitch, other.pitch) == 0
                        && Float.compare(this.roll, other.roll) == 0;
            } else {
                return false;
            }
        }
    }

    /**
     * 计算哈希码
     *
     * @return 基于各分量逐次乘 31 的累积哈希码
     */
    @Override
    public final int hashCode() {
        // The result is (hash(azimuth) * 31 + hash(pitch)) * 31 + hash(roll). Int overflow wraps
        // silently, which is harmless for a hash.
        int result = Float.hashCode(this.azimuth);
        result = result * 31 + Float.hashCode(this.pitch);
        return result * 31 + Float.hashCode(this.roll);
    }

    /**
     * 转换为字符串表示
     *
     * @return 格式为 "DeviceOrientation(azimuth=..., pitch=..., roll=...)" 的字符串
     */
    @Override
    public final String toString() {
        return "DeviceOrientation(azimuth=" + this.azimuth + ", pitch=" + this.pitch + ", roll=" + this.roll + ')';
    }
}
