/*
 * Immutable latitude/longitude box with value equality; its constructor takes latitude first,
 * unlike BoundaryBounds, so arguments in the wrong order silently swap the axes.
 */
package app.geo;

public final class GeoBounds {
    public final double minLat;
    public final double minLon;
    public final double maxLat;
    public final double maxLon;

    public GeoBounds(double minLat, double minLon, double maxLat, double maxLon) {
        this.minLat = minLat;
        this.minLon = minLon;
        this.maxLat = maxLat;
        this.maxLon = maxLon;
    }

    /**
     * Comparing through Double.compare treats two NaN coordinates as equal, which keeps equal
     * objects hashing alike.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GeoBounds)) {
            return false;
        }
        GeoBounds other = (GeoBounds) obj;
        return Double.compare(this.minLat, other.minLat) == 0 && Double.compare(this.minLon, other.minLon) == 0 && Double.compare(this.maxLat, other.maxLat) == 0 && Double.compare(this.maxLon, other.maxLon) == 0;
    }

    public final int hashCode() {
        // Seeds with minLat's hash times 31, passes minLon and then maxLat through A_2.d with
        // multiplier 31, and adds maxLon's hash.
        return Double.hashCode(this.maxLon) + com.umeng.analytics.pro.A_2.d(com.umeng.analytics.pro.A_2.d(Double.hashCode(this.minLat) * 31, 31, this.minLon), 31, this.maxLat);
    }

    public final String toString() {
        return "GeoBounds(minLat=" + this.minLat + ", minLon=" + this.minLon + ", maxLat=" + this.maxLat + ", maxLon=" + this.maxLon + ")";
    }
}
