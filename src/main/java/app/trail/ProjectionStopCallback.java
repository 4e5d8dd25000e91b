/*
 * On a media projection stop, asks the Hiking3DFragment to stop recording on the UI thread.
 */
package app.trail;

import android.app.Activity;
import android.media.projection.MediaProjection;

public final class ProjectionStopCallback extends MediaProjection.Callback {
    public final Hiking3DFragment owner;

    public ProjectionStopCallback(Hiking3DFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onStop() {
        Hiking3DFragment owner = this.owner;
        Activity activity = owner.getActivity();
        // A fragment with no activity gets no call. runOnUiThread runs at once when already on the
        // UI thread and otherwise posts.
        if (activity != null) {
            activity.runOnUiThread(owner::stopRecording);
        }
    }
}
