/*
 * Click listener for the overlay track sheet: selector 0 closes the sheet, and any other value
 * opens a TrailListFragment dialog on the sheet's child fragment manager under the tag
 * overlay_trail_picker.
 */
package app.trail2;

import android.view.View;

import androidx.fragment.app.FragmentManager;

public final class OverlayTrailPickerListener implements android.view.View.OnClickListener {
    public final int selector;
    public final OverlayTrackListSheet fragment;

    public OverlayTrailPickerListener(OverlayTrackListSheet overlaytracklistsheet, int i) {
        selector = i;
        fragment = overlaytracklistsheet;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch(selector) {
            case 0:
                fragment.dismiss();
                break;

            default:
                FragmentManager fragmentmanager = fragment.getChildFragmentManager();
                // A new picker instance is created on every click.
                new TrailListFragment().show(fragmentmanager, "overlay_trail_picker");
                break;
        }
    }
}
