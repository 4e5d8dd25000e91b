package app.gpx;

import android.location.Location;

import core.UnitValue;

import functions.BooleanCallback;

public final class LocationAction implements BooleanCallback {

    public final int type;

    public final MyLocationFragment handler;

    /**
     * Argument 1 must be a Location and argument 2 a String, or the casts throw; both type
     * branches forward to onLocationResult identically.
     */
    @Override
    public Object invoke(Object o, Object o2) {
        Location location = (Location) o;
        String provider = (String) o2;
        switch (this.type) {
            case 0:
                this.handler.onLocationResult(location, provider);
                return UnitValue.VALUE;
            default:
                this.handler.onLocationResult(location, provider);
                return UnitValue.VALUE;
        }
    }

    public LocationAction(MyLocationFragment handler, int type) {
        this.type = type;
        this.handler = handler;
    }
}
