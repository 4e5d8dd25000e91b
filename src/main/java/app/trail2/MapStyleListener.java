/*
 * Style-loaded callback that forwards the loaded style to a track map view: selector 0 calls
 * onStyleReloaded, and any other value calls onStyleLoadedWithTrack.
 */
package app.trail2;

import com.mapbox.maps.Style;
import com.velvefen.ui.widget.TrackMapView;

public final class MapStyleListener implements Style.OnStyleLoaded {
    public final int selector;
    public final TrackMapView mapView;

    public MapStyleListener(TrackMapView trackmapview, int i) {
        selector = i;
        mapView = trackmapview;
    }

    @Override
    public final void onStyleLoaded(Style style) {
        switch (selector) {
            case 0:
                mapView.onStyleReloaded(style);
                break;

            default:
                mapView.onStyleLoadedWithTrack(style);
                break;
        }
    }
}
