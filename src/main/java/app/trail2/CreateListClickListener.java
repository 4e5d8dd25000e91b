/*
 * Click listener whose selector picks one of three actions on a trail detail fragment: open a list
 * editor, confirm the current selection, or close.
 */
package app.trail2;

import android.view.View;

public final class CreateListClickListener implements android.view.View.OnClickListener {
    public final int selector;
    public final TrailDetailFragment fragment;

    public CreateListClickListener(TrailDetailFragment traildetailfragment, int i) {
        selector = i;
        fragment = traildetailfragment;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch(selector) {
            case 0:
                // Selector 0 shows a new ListEditFragment dialog, tagged CreateListFragment, on
                // the activity's fragment manager and leaves this fragment open.
                ListEditFragment listeditfragment = new ListEditFragment();
                androidx.fragment.app.FragmentManager fragmentmanager = fragment.requireActivity().getSupportFragmentManager();
                listeditfragment.show(fragmentmanager, "CreateListFragment");
                break;

            case 1:
                // Selector 1 hands the current selected ids to the host callback before
                // dismissing; any other value only dismisses.
                TrailDetailFragment traildetailfragment = fragment;
                traildetailfragment.getHost().invoke(traildetailfragment.getSelectedIds());
                traildetailfragment.dismiss();
                break;

            default:
                fragment.dismiss();
                break;
        }
    }
}
