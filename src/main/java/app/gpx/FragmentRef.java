package app.gpx;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

import binding.TrailBinding;

/**
 * Holds a TrailFragment for later use.
 * It follows the page's app bar, whose name line shows once the profile header has scrolled away.
 */
public final class FragmentRef implements AppBarLayout.OnOffsetChangedListener {

    public final TrailFragment fragment;

    public FragmentRef(TrailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        TrailBinding binding = fragment.getBinding();
        if (binding == null) {
            return;
        }
        boolean collapsed = -verticalOffset >= appBarLayout.getTotalScrollRange();
        binding.getNameText().setVisibility(collapsed ? View.VISIBLE : View.INVISIBLE);
    }
}
