/*
 * A no-argument Kotlin callback bound to a navigate activity that always returns Unit. Action 0
 * continues by calling setupNavigation. Any other code ends the session: it resets the shared
 * TrackingController and finishes the activity. NavigateTask builds one of each as the two buttons
 * of its short-trail dialog.
 */
package app.navigate;

import app.boundary.TrackingController;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.velvefen.hikely.NavigateActivity;

public final class NavigateAction implements Function0<Unit> {
    public final int action;
    public final NavigateActivity activity;

    public NavigateAction(NavigateActivity navigateActivity, int i) {
        this.action = i;
        this.activity = navigateActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        Unit unitValue = Unit.INSTANCE;
        NavigateActivity navigateActivity = this.activity;
        switch (this.action) {
            case 0:
                int marker = NavigateActivity.companionMarker;
                navigateActivity.setupNavigation();
                return unitValue;
            default:
                int marker2 = NavigateActivity.companionMarker;
                // The view model result is discarded; only the controller reset and finish have
                // effects.
                navigateActivity.getViewModel();
                TrackingController.INSTANCE.resetState();
                navigateActivity.finish();
                return unitValue;
        }
    }
}
