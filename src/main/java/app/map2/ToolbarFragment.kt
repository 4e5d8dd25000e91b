/*
 * Looks up the toolbar buttons before the loading page starts its request, then runs the subclass
 * hooks in a fixed order: title, buttons, back wiring, onApplyStatusBar, and the ready hook of
 * each button that exists.
 */
package app.map2

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.velvefen.hikely.R

/**
 * A loaded page with a toolbar: its back, menu and close buttons are looked up once the view
 * exists and handed to [onBackButtonReady] and [onMenuButtonReady] (each shown only by pages that
 * want it); back leaves the page. [onPageReady] and [onPageHidden] run as the page comes to the
 * front and leaves it.
 */
abstract class ToolbarFragment<B> : LoadableFragment<B>() {
    var pageTitle: String = ""
    var backButton: View? = null
    var menuButton: ImageView? = null
    var closeButton: View? = null

    /** Hides the main navigation bar while the page is shown. */
    var hideNavigation = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        title = pageTitle
        backButton = view.findViewById(R.id.toolbar_back)
        menuButton = view.findViewById(R.id.toolbar_menu)
        closeButton = view.findViewById(R.id.toolbar_close)
        backButton?.setOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
        onApplyStatusBar()
        // A layout without a button finds null, and that button's hook is skipped.
        if (backButton != null) onBackButtonReady()
        if (menuButton != null) onMenuButtonReady()
        // Called last, so the title set above is shown and the first request starts only after the
        // buttons and hooks are in place.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        onPageReady()
    }

    override fun onPause() {
        // Runs before super.onPause, while the fragment is still resumed.
        onPageHidden()
        super.onPause()
    }

    protected open fun onBackButtonReady() {}

    open fun onMenuButtonReady() {}

    open fun onApplyStatusBar() {}

    open fun onPageReady() {}

    open fun onPageHidden() {}

    open fun onLoginRequired() {}
}
