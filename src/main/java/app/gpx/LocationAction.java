/*
 * Adapts a two-argument Kotlin function to MyLocationFragment.onLocationResult. Every type value
 * takes the same path: it forwards the location and the provider and returns Unit.
 */
package app.gpx;

import android.location.Location;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

public final class LocationAction implements Function2<Object, Object, Object> {

    public final int type;

    public final MyLocationFragment handler;

    @Override
    public Object invoke(Object o, Object o2) {
        // Arguments of other types throw ClassCastException here, while nulls pass the casts
        // unchanged.
        Location location = (Location) o;
        String provider = (String) o2;
        switch (this.type) {
            case 0:
                this.handler.onLocationResult(location, provider);
                return Unit.INSTANCE;
            default:
                this.handler.onLocationResult(location, provider);
                return Unit.INSTANCE;
        }
    }

    public LocationAction(MyLocationFragment handler, int type) {
        this.type = type;
        this.handler = handler;
    }
}
