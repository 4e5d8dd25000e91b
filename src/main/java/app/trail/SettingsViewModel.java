/*
 * ViewModel exposing eleven StateFlows that are fetched from TrackingController.INSTANCE once,
 * when the model is constructed; it keeps no other state.
 */
package app.trail;

import androidx.lifecycle.ViewModel;

import app.boundary.TrackingController;
import kotlinx.coroutines.flow.StateFlow;

public final class SettingsViewModel extends ViewModel {
    /**
     * Go by the getter, not the field name, for what each flow carries: captionState holds the
     * route flow, progressState the total seconds flow and speedState the camera event flow.
     */
    public final StateFlow captionState = TrackingController.INSTANCE.getRouteFlow();
    public final StateFlow errorState = TrackingController.INSTANCE.getSegmentsFlow();
    public final StateFlow loadingState = TrackingController.INSTANCE.getLastPointFlow();
    public final StateFlow volumeState = TrackingController.INSTANCE.getNavigatingFlow();
    public final StateFlow qualityState = TrackingController.INSTANCE.getDeviationFlow();
    public final StateFlow readyState = TrackingController.INSTANCE.getLastLocationFlow();
    public final StateFlow progressState = TrackingController.INSTANCE.getTotalSecondsFlow();
    public final StateFlow sourceState = TrackingController.INSTANCE.getTrackingFlow();
    public final StateFlow playbackState = TrackingController.INSTANCE.getPausedFlow();
    public final StateFlow speedState = TrackingController.INSTANCE.getCameraEventFlow();
    public final StateFlow retryState = TrackingController.INSTANCE.getSatelliteFlow();
}
