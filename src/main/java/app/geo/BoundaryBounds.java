/*
 * Immutable longitude/latitude box with value equality; the constructor takes longitude before
 * latitude, the reverse of GeoBounds.
 */
package app.geo;

public final class BoundaryBounds {
    public final double minLongitude;
    public final double minLatitude;
    public final double maxLongitude;
    public final double maxLatitude;

    public BoundaryBounds(double minLongitude, double minLatitude, double maxLongitude, double maxLatitude) {
        this.minLongitude = minLongitude;
        this.minLatitude = minLatitude;
        this.maxLongitude = maxLongitude;
        this.maxLatitude = maxLatitude;
    }

    /**
     * Double.compare makes NaN equal to NaN and 0.0 unequal to -0.0, unlike ==, so equal objects
     * also get equal hashes.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BoundaryBounds)) {
            return false;
        }
        BoundaryBounds other = (BoundaryBounds) obj;
        return Double.compare(this.minLongitude, other.minLongitude) == 0 && Double.compare(this.minLatitude, other.minLatitude) == 0 && Double.compare(this.maxLongitude, other.maxLongitude) == 0 && Double.compare(this.maxLatitude, other.maxLatitude) == 0;
    }

    public final int hashCode() {
        // Starts from minLongitude's hash times 31, passes it with 31 and minLatitude into A_2.d,
        // then passes that result with 31 and maxLongitude into A_2.d again, and adds
        // maxLatitude's hash last.
        return Double.hashCode(this.maxLatitude) + com.umeng.analytics.pro.A_2.d(com.umeng.analytics.pro.A_2.d(Double.hashCode(this.minLongitude) * 31, 31, this.minLatitude), 31, this.maxLongitude);
    }

    public final String toString() {
        return "BoundaryBounds(minLongitude=" + this.minLongitude + ", minLatitude=" + this.minLatitude + ", maxLongitude=" + this.maxLongitude + ", maxLatitude=" + this.maxLatitude + ")";
    }
}
