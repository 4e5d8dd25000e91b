/*
 * Holds one immutable location sample of seven values and wires it into kotlinx serialization. The
 * deserializer calls the constructor with a bitmask of the elements it read, and writeSelf emits
 * the same seven values under element indices 0 to 6. The index order and the mask bits must
 * therefore stay in step. equals and hashCode cover all seven fields.
 */
package location;

import com.velvefen.data.utility.MyLocationSerializer;
import com.velvefen.data.utility.MyLocationCompanion;
import com.umeng.analytics.pro.A_2;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.PluginExceptionsKt;

public final class MyLocation {
    /**
     * Single companion instance, created when the class loads.
     */
    public static final MyLocationCompanion Companion = new MyLocationCompanion();

    private final long time;
    private final double latitude;
    private final double longitude;
    private final double altitude;
    private final float speed;
    private final float horizontalAccuracy;
    private final float verticalAccuracy;

    /**
     * Bit i of seenFields is set when element i was decoded. For example, 63 lacks bit 6, so 127 &
     * 63 = 63 differs from 127 and the missing verticalAccuracy is reported.
     */
    public MyLocation(int seenFields, long time, double latitude, double longitude, double altitude, float speed, float horizontalAccuracy, float verticalAccuracy) {
        // all seven fields have to be present
        int requiredMask = 127;
        if ((requiredMask & seenFields) != requiredMask) {
            PluginExceptionsKt.throwMissingFieldException(seenFields, 127, MyLocationSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.speed = speed;
        this.horizontalAccuracy = horizontalAccuracy;
        this.verticalAccuracy = verticalAccuracy;
    }

    /**
     * Encodes every element without skipping any, so output written here carries all seven
     * elements that the constructor demands when it is read back.
     */
    public static final void writeSelf(MyLocation self, CompositeEncoder output, SerialDescriptor serialDesc) {
        CompositeEncoder encoder = output;
        // The indices 0 to 6 follow the field order and must match the bit positions checked in
        // the constructor.
        encoder.encodeLongElement(serialDesc, 0, self.time);
        encoder.encodeDoubleElement(serialDesc, 1, self.latitude);
        encoder.encodeDoubleElement(serialDesc, 2, self.longitude);
        encoder.encodeDoubleElement(serialDesc, 3, self.altitude);
        encoder.encodeFloatElement(serialDesc, 4, self.speed);
        encoder.encodeFloatElement(serialDesc, 5, self.horizontalAccuracy);
        encoder.encodeFloatElement(serialDesc, 6, self.verticalAccuracy);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof MyLocation)) return false;
        MyLocation other = (MyLocation) obj;
        if (this.time != other.time) return false;
        // Double.compare and Float.compare count NaN as equal to NaN and tell 0.0 apart from -0.0,
        // unlike ==.
        if (Double.compare(this.latitude, other.latitude) != 0) return false;
        if (Double.compare(this.longitude, other.longitude) != 0) return false;
        if (Double.compare(this.altitude, other.altitude) != 0) return false;
        if (Float.compare(this.speed, other.speed) != 0) return false;
        if (Float.compare(this.horizontalAccuracy, other.horizontalAccuracy) != 0) return false;
        return Float.compare(this.verticalAccuracy, other.verticalAccuracy) == 0;
    }

    @Override
    public final int hashCode() {
        // Chains time and the three doubles into hash, then folds in speed, horizontalAccuracy and
        // verticalAccuracy, multiplying by 31 before each float is added.
        int hash = A_2.d(A_2.d(A_2.d(Long.hashCode(this.time) * 31, 31, this.latitude), 31, this.longitude), 31, this.altitude);
        return Float.hashCode(this.verticalAccuracy) + ((Float.hashCode(this.horizontalAccuracy) + ((Float.hashCode(this.speed) + hash) * 31)) * 31);
    }

    @Override
    public final String toString() {
        long time = this.time;
        double latitude = this.latitude;
        double longitude = this.longitude;
        double altitude = this.altitude;
        float speed = this.speed;
        float horizontalAccuracy = this.horizontalAccuracy;
        float verticalAccuracy = this.verticalAccuracy;
        StringBuilder builder = A_2.n("MyLocation(time=", time, ", latitude=");
        builder.append(latitude);
        builder.append(", longitude=");
        builder.append(longitude);
        builder.append(", altitude=");
        builder.append(altitude);
        builder.append(", speed=");
        builder.append(speed);
        builder.append(", horizontalAccuracy=");
        builder.append(horizontalAccuracy);
        builder.append(", verticalAccuracy=");
        builder.append(verticalAccuracy);
        builder.append(")");
        return builder.toString();
    }
}
