/*
 * Holds a MyLocationFragment reference in one final field.
 */
package app.gpx;

public final class ActivityRef {

    public final MyLocationFragment host;

    public ActivityRef(MyLocationFragment host) {
        this.host = host;
    }
}
