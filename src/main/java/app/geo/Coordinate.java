/*
 * Immutable latitude/longitude pair with value equality.
 */
package app.geo;

/**
 * @param lat 纬度
 * @param lon 经度
 */
final public class Coordinate {
	public final double lat, lon;
	public Coordinate(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}
	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Coordinate)) {
			return false;
		}
		Coordinate coordinate = (Coordinate)o;
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
		// Double.hashCode.
		if (Double.compare(lat, coordinate.lat) != 0) {
			return false;
		}
		return Double.compare(lon, coordinate.lon) == 0;
	}
	@Override
	public final int hashCode() {
		int result = Double.hashCode(lat);
		result = 31 * result + Double.hashCode(lon);
		return result;
	}
	@Override
	public final String toString() {
		return "Coordinate(lat=" + lat + ", lon=" + lon + ")";
	}
}
