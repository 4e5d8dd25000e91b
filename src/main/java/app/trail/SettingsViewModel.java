package app.trail;

import androidx.lifecycle.ViewModel;

import app.boundary.TrackingController;

/**
 * Exposes the tracking controller's shared flows under screen-specific names. Every instance reads
 * the same static flows, so the state is shared between instances and is not owned by this view
 * model.
 */
public final class SettingsViewModel extends ViewModel {
    public final g4.t_2 captionState = TrackingController.routeFlow;
    public final g4.t_2 errorState = TrackingController.segmentsFlow;
    public final g4.t_2 loadingState = TrackingController.lastPointFlow;
    public final g4.t_2 volumeState = TrackingController.eventFlow;
    public final g4.t_2 qualityState = TrackingController.deviationFlow;
    public final g4.t_2 readyState = TrackingController.lastLocationFlow;
    public final g4.t_2 progressState = TrackingController.totalSecondsFlow;
    public final g4.t_2 sourceState = TrackingController.trackingFlow;
    public final g4.t_2 playbackState = TrackingController.pausedFlow;
    public final g4.t_2 speedState = TrackingController.cameraEventFlow;
    public final g4.t_2 retryState = TrackingController.satelliteFlow;
}
