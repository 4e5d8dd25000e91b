/*
 * Builds a WebPageFragment with title and url arguments and adds it over main_container in a
 * transaction on the back stack.
 */
package app.web

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.trail2.WebPageFragment
import com.velvefen.hikely.R

/** Opens [url] in a web page over the main screen, titled [title]; Back returns to the page below. */
fun FragmentActivity.openWebPage(title: String, url: String) {
    val page = WebPageFragment().apply {
        arguments = Bundle().apply {
            putString("title", title)
            putString("url", url)
        }
    }
    // add leaves the page below in place. commitAllowingStateLoss lets this run even after the
    // activity has saved its state.
    supportFragmentManager.beginTransaction()
        .add(R.id.main_container, page)
        .addToBackStack(null)
        .commitAllowingStateLoss()
}
