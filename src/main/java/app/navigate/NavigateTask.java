/*
 * A Runnable that runs one navigate-screen job on its activity, chosen by the action code. Action
 * 0 stops the session. It clears the shared tracking flags and caches, stops live tracking and
 * location updates, and stamps the trail's end time, saving the trail if it has enough data. It
 * also turns off auto-save, deletes the unfinished and navigate files, and stops the tracking
 * service. It then shows a short-trail dialog, finishes the screen, or does nothing more. Action 1
 * measures the bottom sheet, action 2 checks permissions, and any other code collapses the sheet
 * to SMALL.
 */
package app.navigate;

import android.content.Intent;

import com.velvefen.data.service.LocationTrackingService;
import com.velvefen.hikely.NavigateActivity;

import kotlinx.coroutines.Job;
import app.boundary.ActivityTracker;
import app.boundary.EventTracker;
import app.boundary.LiveTrackState;
import app.boundary.TrackingController;
import app.boundary.TrailStore;
import app.location2.LocationHelper;
import app.model.Trail;
import app.res.StringResources;
import app.trail.AutoSaveManager;
import app.trail2.ActionDialogFragment;
import app.trail2.ButtonVariant;
import app.trail2.DialogAction;
import androidx.core.os.BundleKt;
import kotlin.Pair;

import java.util.ArrayList;
import java.util.Date;

public final class NavigateTask implements Runnable {
    public final NavigateActivity activity;
    public final int action;

    public NavigateTask(NavigateActivity navigateActivity, int i) {
        this.action = i;
        this.activity = navigateActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                NavigateActivity navigateActivity = this.activity;
                navigateActivity.isRouteLoaded = false;
                navigateActivity.resetLongPress();
                navigateActivity.getViewModel();
                Trail trail = TrackingController.INSTANCE.getTrailRecord();
                // Both flags are read here, before the end time is set and the files are deleted,
                // and only they decide which branch runs at the end.
                boolean hasEnoughData = trail.hasEnoughTrackData();
                // Navigation needs at least two coordinates and a distance above zero. For
                // example, three points with distance 0.0 give false, so the screen is finished
                // instead of showing the dialog.
                boolean canNavigate = trail.getCoordinates().size() >= 2 && trail.getDistance() > 0.0d;
                navigateActivity.getViewModel();
                EventTracker.trackNavigationStep("Finish", "NavView", "Stop");
                // All four controller flags go false and the start time and cached match data are
                // cleared, so a later session starts from empty values.
                TrackingController.INSTANCE.getTrackingState().setValue(Boolean.FALSE);
                TrackingController.INSTANCE.getPausedState().setValue(Boolean.FALSE);
                TrackingController.INSTANCE.getRecordingState().setValue(Boolean.FALSE);
                TrackingController.INSTANCE.getDeviationState().setValue(Boolean.FALSE);
                TrackingController.INSTANCE.setStartTime(null);
                TrackingController.INSTANCE.setCachedMatchIndex(null);
                TrackingController.INSTANCE.setCachedMatchTime(null);
                TrackingController.INSTANCE.setCachedMatch(null);
                // Live tracking is stopped only when the current live state is active. The state
                // is then replaced with a new LiveTrackState, and both sequence counters restart
                // at 1.
                if (((LiveTrackState) ActivityTracker.liveState.getValue()).isActive) {
                    ActivityTracker.stopLiveTrack();
                }
                ActivityTracker.state.setValue(new LiveTrackState());
                ActivityTracker.nextSegmentSeq = 1;
                ActivityTracker.nextPointSeq = 1;
                // Location updates are stopped only if the controller marked them as started, and
                // the flag is cleared first.
                if (TrackingController.INSTANCE.getLocationStarted()) {
                    TrackingController.INSTANCE.setLocationStarted(false);
                    LocationHelper.INSTANCE.stopContinuousLocation();
                }
                Trail trail2 = TrackingController.INSTANCE.getTrailRecord();
                Date date = new Date();
                trail2.setEndTime(Trail.formatDateTime(date));
                // This check runs again on the current trail record. Only a trail with enough data
                // is saved, and only then is the navigating state set true.
                if (TrackingController.INSTANCE.getTrailRecord().hasEnoughTrackData()) {
                    TrailStore.getInstance().saveTrail(TrackingController.INSTANCE.getTrailRecord());
                    TrackingController.INSTANCE.getNavigatingState().setValue(Boolean.TRUE);
                }
                // Auto-save is turned off and any pending saveJob is cancelled and cleared before
                // the unfinished and navigate files are deleted and their stored trails set to
                // null.
                AutoSaveManager autoSaveManager = AutoSaveManager.instance;
                autoSaveManager.enabled = false;
                Job cancelHandle = autoSaveManager.saveJob;
                if (cancelHandle != null) {
                    cancelHandle.cancel(null);
                }
                autoSaveManager.saveJob = null;
                TrailStore trailStore = TrailStore.getInstance();
                trailStore.deleteFile(trailStore.getUnfinishedFileName());
                trailStore.deleteFile(trailStore.getNavigateFileName());
                trailStore.setUnfinishedTrail(null);
                trailStore.setNavigateTrail(null);
                autoSaveManager.profile = null;
                // The stop request is an Intent for LocationTrackingService carrying the
                // stop-tracking action string, passed to stopService.
                Intent intent = new Intent(navigateActivity, LocationTrackingService.class);
                intent.setAction("HIKELY_STOP_TRACKING");
                navigateActivity.stopService(intent);
                // With enough data nothing more happens here. Too little data with a navigable
                // trail shows the dialog, and anything else resets and finishes.
                if (!hasEnoughData) {
                    if (canNavigate) {
                        // The dialog is skipped while the activity is finishing, or when one with
                        // this tag already exists, so repeated stops do not add a second copy.
                        if (!navigateActivity.isFinishing() && navigateActivity.getSupportFragmentManager().findFragmentByTag("NavigateShortTrailDialog") == null) {
                            Pair[] pairs = new Pair[2];
                            String string = StringResources.getString(2131755343);
                            String string2 = StringResources.getString(2131755341);
                            ArrayList arrayList = new ArrayList();
                            String string3 = StringResources.getString(2131755342);
                            ButtonVariant buttonVariant = ButtonVariant.PRIMARY;
                            // Button order is fixed. Action 0 resumes through setupNavigation, and
                            // action 1 resets state and finishes.
                            NavigateAction navigateAction = new NavigateAction(navigateActivity, 0);
                            arrayList.add(new DialogAction(string3, buttonVariant, navigateAction));
                            String string4 = StringResources.getString(2131755340);
                            ButtonVariant buttonVariant2 = ButtonVariant.DANGER;
                            NavigateAction navigateAction2 = new NavigateAction(navigateActivity, 1);
                            arrayList.add(new DialogAction(string4, buttonVariant2, navigateAction2));
                            ActionDialogFragment dialogFragment = new ActionDialogFragment();
                            pairs[0] = new Pair("title", string);
                            pairs[1] = new Pair("message", string2);
                            dialogFragment.setArguments(BundleKt.bundleOf(pairs));
                            dialogFragment.setButtons(arrayList);
                            // The dialog cannot be cancelled, so one of the two buttons must be
                            // chosen. It is stored in tripMonitor before show.
                            dialogFragment.setCancelable(false);
                            dialogFragment.setShowPrimary(false);
                            navigateActivity.tripMonitor = dialogFragment;
                            dialogFragment.show(navigateActivity.getSupportFragmentManager(), "NavigateShortTrailDialog");
                            return;
                        }
                        return;
                    }
                    // The trail cannot be used for navigation, so controller state is reset and
                    // the screen closes without asking.
                    navigateActivity.getViewModel();
                    TrackingController.INSTANCE.resetState();
                    navigateActivity.finish();
                    return;
                }
                return;
            case 1:
                NavigateActivity navigateActivity2 = this.activity;
                int marker2 = NavigateActivity.companionMarker;
                navigateActivity2.measureBottomSheet();
                return;
            case 2:
                NavigateActivity navigateActivity3 = this.activity;
                int marker3 = NavigateActivity.companionMarker;
                navigateActivity3.checkPermissions();
                return;
            default:
                // measureBottomSheet runs before and after the mode is chosen. sheetSize is then
                // SMALL, and the stored sheetHeight is applied.
                NavigateActivity navigateActivity4 = this.activity;
                int marker4 = NavigateActivity.companionMarker;
                navigateActivity4.measureBottomSheet();
                MapSizeMode mapSizeMode = MapSizeMode.SMALL;
                navigateActivity4.measureBottomSheet();
                navigateActivity4.sheetSize = mapSizeMode;
                navigateActivity4.setBottomSheetHeight(navigateActivity4.sheetHeight);
                return;
        }
    }
}
