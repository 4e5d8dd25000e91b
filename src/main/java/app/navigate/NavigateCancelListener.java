/*
 * A dialog cancel listener that closes the navigate screen when its dialog is cancelled, such as
 * by back press on a cancelable dialog. Action 0, action 1 and the default branch each call finish
 * on the held activity, so every action code gives the same result. The activity is kept in an
 * Activity-typed local because finish is the only call made.
 */
package app.navigate;

import android.app.Activity;
import android.content.DialogInterface;

import com.velvefen.hikely.NavigateActivity;

public final class NavigateCancelListener implements DialogInterface.OnCancelListener {
    public final int action;
    public final NavigateActivity activity;

    public NavigateCancelListener(NavigateActivity navigateActivity, int i) {
        this.action = i;
        this.activity = navigateActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        Activity activity = this.activity;
        switch (this.action) {
            case 0:
                {
                    int marker = NavigateActivity.companionMarker;
                    activity.finish();
                    return;
                }
            case 1:
                {
                    int marker = NavigateActivity.companionMarker;
                    activity.finish();
                    return;
                }
            default:
                {
                    int marker = NavigateActivity.companionMarker;
                    activity.finish();
                    return;
                }
        }
    }
}
