/*
 * Ends a pending refresh on TrailFragment and shows a status message. Both branches clear
 * pendingRefresh and hide the empty view if one exists. Type 0 then passes the message to d_2.H at
 * Error level, and any other type passes it at Success level.
 */
package app.gpx;

import android.view.View;

import app.map2.LogLevel;

public final class StatusRunnable implements Runnable {

    public final TrailFragment target;

    public final String message;

    @Override
    public final void run() {

        TrailFragment outerClass;
        LogLevel logLevel;
        String message;

        if (this.type == 0) {
            outerClass = this.target;
            message = this.message;
            // Cleared on the fragment before the message is passed on, in both branches.
            outerClass.pendingRefresh = false;
            View emptyController = outerClass.getEmptyView();
            // getEmptyView can return null, and then only the flag and the message apply.
            if (emptyController != null) {
                emptyController.setVisibility(View.GONE);
            }
            logLevel = LogLevel.Error;

        } else {
            outerClass = this.target;
            message = this.message;
            outerClass.pendingRefresh = false;
            View emptyController = outerClass.getEmptyView();
            if (emptyController != null) {
                emptyController.setVisibility(View.GONE);
            }
            logLevel = LogLevel.Success;
        }

        com.bumptech.glide.d_2.H(logLevel, message);
    }

    public final int type;

    public StatusRunnable(TrailFragment target, String message, int type) {
        this.target = target;
        this.message = message;
        this.type = type;
    }
}
