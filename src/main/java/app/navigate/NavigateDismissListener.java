/*
 * A dialog dismiss listener that clears the activity's reference to the dialog that just closed,
 * so the field no longer points at a dismissed dialog.
 */
package app.navigate;

import android.content.DialogInterface;

import com.velvefen.hikely.NavigateActivity;

public final class NavigateDismissListener implements DialogInterface.OnDismissListener {
    public final int action;
    public final NavigateActivity activity;

    public NavigateDismissListener(NavigateActivity navigateActivity, int i) {
        this.action = i;
        this.activity = navigateActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        // Actions 0 and 1 clear shownDialog, and any other code clears permissionDialog. Pass the
        // code that matches the field the dialog was stored in.
        switch (this.action) {
            case 0:
                this.activity.shownDialog = null;
                return;
            case 1:
                this.activity.shownDialog = null;
                return;
            default:
                this.activity.permissionDialog = null;
                return;
        }
    }
}
