/*
 * Gives every subclass one fragment hook, registered right after super.onCreate: each fragment
 * whose view is created in the container with id main_container gets the surface colour as
 * background when it has none, and is made clickable.
 */
package base

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.velvefen.hikely.R

/** The app's activities extend this. */
open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // a page opened into main_container hides the screen beneath it and keeps its taps
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            // The false flag passed at registration limits the hook to fragments of this
            // activity's own manager, not children nested inside them.
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                if (f.id != R.id.main_container) return
                if (v.background == null) v.setBackgroundResource(R.color.surface)
                v.isClickable = true
            }
        }, false)
    }
}
