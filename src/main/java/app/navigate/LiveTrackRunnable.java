/*
 * A Runnable that holds a live-track watch activity and an action code, and calls maybeStartStream
 * on that activity when run. Both switch branches make that same call, so the action value does
 * not change the outcome.
 */
package app.navigate;

import com.velvefen.hikely.LiveTrackWatchActivity;

public final class LiveTrackRunnable implements Runnable {
    public final int action;
    public final LiveTrackWatchActivity activity;

    public LiveTrackRunnable(LiveTrackWatchActivity liveTrackWatchActivity, int i) {
        this.action = i;
        this.activity = liveTrackWatchActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                this.activity.maybeStartStream();
                return;
            default:
                this.activity.maybeStartStream();
                return;
        }
    }
}
