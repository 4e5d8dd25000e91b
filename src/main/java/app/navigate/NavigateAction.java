package app.navigate;

import app.boundary.TrackingController;
import app.tag.TagClickCallback;
import app.util.UnitValue;

import com.velvefen.hikely.NavigateActivity;

/**
 * Button callback for the short-trail dialog: 0 navigates, anything else discards.
 */
public final class NavigateAction implements TagClickCallback {
    public final int action;
    public final NavigateActivity activity;

    public NavigateAction(NavigateActivity navigateActivity, int i) {
        this.action = i;
        this.activity = navigateActivity;
    }

    @Override // app.tag.TagClickCallback
    public final Object invoke() {
        UnitValue unitValue = UnitValue.INSTANCE;
        NavigateActivity navigateActivity = this.activity;
        switch (this.action) {
            case 0:
                int marker = NavigateActivity.companionMarker;
                navigateActivity.setupNavigation();
                return unitValue;
            // Discard resets tracking state before finishing, so nothing from this trail is left.
            default:
                int marker2 = NavigateActivity.companionMarker;
                navigateActivity.getViewModel();
                TrackingController.resetState();
                navigateActivity.finish();
                return unitValue;
        }
    }
}
