package app.gpx;

import androidx.lifecycle.x_2;

import app.map.search.HostFragment;
import app.map.search.MyTrailsFragment;

import fragment.ContextHolder;
import fragment.FragmentManager;

import pager.FragmentAdapterBase;

/**
 * Two fixed pages: index 0 shows MyTrailsFragment and every other index shows HostFragment.
 */
public final class ImportPagerAdapter extends FragmentAdapterBase {

    @Override
    public ContextHolder createFragment(int key) {
        // Any key besides 0 falls to HostFragment, so getCount must stay in step with these
        // branches.
        if (key == 0) {
            return new MyTrailsFragment();
        } else {
            return new HostFragment();
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    public ImportPagerAdapter(FragmentManager manager, x_2 lifecycle) {
        super(manager, lifecycle);
    }
}
