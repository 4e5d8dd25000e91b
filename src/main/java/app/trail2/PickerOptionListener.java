/*
 * Click listener for an overlay trail row that sends the row's item to one of the adapter's five
 * callbacks, chosen by selector.
 */
package app.trail2;

import android.view.View;

import app.boundary.OverlayTrailItem;

public final class PickerOptionListener implements android.view.View.OnClickListener {
    public final int selector;
    public final TrackListAdapter owner;
    public final OverlayTrailItem state;

    /**
     * This constructor fixes selector 0, the row click.
     */
    public PickerOptionListener(OverlayTrailItem overlaytrailitem, TrackListAdapter trailpickercallbacks) {
        selector = 0;
        state = overlaytrailitem;
        owner = trailpickercallbacks;
    }

    public PickerOptionListener(TrackListAdapter trailpickercallbacks, OverlayTrailItem overlaytrailitem, int i) {
        selector = i;
        owner = trailpickercallbacks;
        state = overlaytrailitem;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch(selector) {
            case 0:
                // Row clicks are ignored for the navigation trail. Selectors 1 to 3 go to the
                // visibility, selection and action callbacks, and any other value goes to the
                // colour callback.
                if(!state.isNavigationTrail())
                    owner.getOnItemClick().invoke(state);
                break;

            case 1:
                owner.getOnVisibilityClick().invoke(state);
                break;

            case 2:
                owner.getOnSelectionChanged().invoke(state);
                break;

            case 3:
                owner.getOnActionClick().invoke(state);
                break;

            default:
                owner.getOnColorClick().invoke(state);
                break;
        }
    }
}
