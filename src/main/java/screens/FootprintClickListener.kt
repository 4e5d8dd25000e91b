/*
 * Adds ExploreFragment above main_container instead of replacing it, so the footprint page stays
 * underneath.
 */
package screens

import android.view.View
import androidx.fragment.app.Fragment
import app.trail.ExploreFragment
import com.velvefen.hikely.R

/** Clicks on the footprint page; kind 0 (the visited-cities card) opens the footprint map over the page. */
class FootprintClickListener(private val fragment: Fragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (kind == 0) {
            // addToBackStack lets Back remove the map. commitAllowingStateLoss commits even after
            // the state was saved, but such a change is not restored.
            fragment.requireActivity().supportFragmentManager.beginTransaction()
                .add(R.id.main_container, ExploreFragment())
                .addToBackStack(null)
                .commitAllowingStateLoss()
        }
    }
}
