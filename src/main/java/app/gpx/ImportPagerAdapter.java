/*
 * Backs a two-page ViewPager2: page 0 creates a MyTrailsFragment and page 1 a HostFragment.
 * FragmentStateAdapter calls createFragment when it needs a page, so each call returns a new
 * instance.
 */
package app.gpx;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.map.search.HostFragment;
import app.map.search.MyTrailsFragment;


public final class ImportPagerAdapter extends FragmentStateAdapter {

    @Override
    public Fragment createFragment(int key) {
        // Any key besides 0 falls to HostFragment, so getItemCount must stay in step with these
        // branches.
        if (key == 0) {
            return new MyTrailsFragment();
        } else {
            return new HostFragment();
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at two pages, matching the two fragments createFragment can return.
        return 2;
    }

    public ImportPagerAdapter(FragmentManager manager, Lifecycle lifecycle) {
        super(manager, lifecycle);
    }
}
