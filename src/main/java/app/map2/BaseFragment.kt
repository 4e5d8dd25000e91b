/*
 * Base of the tab pages: the framework's three-argument onCreateView is routed to a two-argument
 * one that subclasses override, and a page overriding neither gets no view. onTabReselected and
 * refresh do nothing unless overridden.
 */
package app.map2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/** A tab's fragment: builds its view from the inflater and container, and hears the tab bar. */
abstract class BaseFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        onCreateView(inflater, container)

    open fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? = null

    /** The selected tab was selected again. */
    open fun onTabReselected() {}

    open fun refresh() {}
}
