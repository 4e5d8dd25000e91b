/*
 * Keeps one page per bottom-navigation item and swaps them inside tab_container without recreating
 * them. A selected item is turned into its menu index, and the page for that index is found by its
 * tag or made. Every other tab page is then hidden and this one shown or added, synchronously.
 * Because pages are found by the tag prefix plus index, a page made once is reused, also after the
 * fragment manager restores it.
 */
package com.velvefen.hikely

import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.lifecycleScope
import app.map.ClickHandler
import app.navigate.StateCollectorJob
import kotlinx.coroutines.launch
import app.binding.MainBinding
import app.gpx.HomeFragment
import app.gpx.MyLocationFragment
import app.gpx.TrailFragment
import app.gpx.TrailsFragment
import app.map2.BaseFragment
import app.map2.LoadableFragment
import app.update.UpgradeManager
import base.BaseActivity

/** The main screen: the tabs Home, Map, Trails and Mine. */
class MainActivity : BaseActivity() {
    val TAG = "MainActivity"

    lateinit var binding: MainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // While a hike is recorded the button leads back to its screen
        binding.fab.setOnClickListener(ClickHandler(6, this))
        lifecycleScope.launch { StateCollectorJob(this@MainActivity) }
        binding.navigation.setOnItemSelectedListener { item -> showTab(tabIndex(item)); true }
        // item 0 starts selected, so the first selection of the default tab arrives as a reselect
        binding.navigation.setOnItemReselectedListener { item ->
            val page = getTabFragment(tabIndex(item))
            if (page.isAdded) page.onTabReselected() else showTab(tabIndex(item))
        }
        // Must follow both listener registrations, since this selection is what opens the first
        // page through them.
        setNavigationSel(DEFAULT_TAB)
        // offers a newer version (remote config "Upgrade"), and again whenever that section changes
        UpgradeManager.checkUpgrade(this)
    }

    fun setNavigationSel(i: Int) {
        // Maps index i to the item's id; an index outside the menu throws.
        binding.navigation.selectedItemId = binding.navigation.menu.getItem(i).itemId
    }

    /** The page of tab [i] (Home, Map, Trails, Mine), made once and then kept. */
    fun getTabFragment(i: Int): BaseFragment {
        (supportFragmentManager.findFragmentByTag(TAB_TAG + i) as BaseFragment?)?.let { return it }
        // A page made here is not added yet, and showTab adds it under the tab tag; any index
        // above 2 gives the Mine page.
        return when (i) {
            0 -> HomeFragment()
            1 -> MyLocationFragment()
            2 -> TrailsFragment()
            else -> TrailFragment()
        }
    }

    /** Shows tab [i]'s page and hides the others, which keep their state. */
    private fun showTab(i: Int) {
        val page = getTabFragment(i)
        val transaction = supportFragmentManager.beginTransaction()
        // Only fragments tagged with the tab prefix are hidden, so fragments added without that
        // tag are left alone.
        supportFragmentManager.fragments.filter { it !== page && it.tag?.startsWith(TAB_TAG) == true }
            .forEach { transaction.hide(it) }
        if (page.isAdded) transaction.show(page) else transaction.add(R.id.tab_container, page, TAB_TAG + i)
        // commitNow applies the change before returning, so onTabShown runs on a page that is
        // already shown, and isAdded is true on the next call.
        transaction.commitNow()
        (page as? LoadableFragment<*>)?.onTabShown()
    }

    private fun tabIndex(item: MenuItem): Int =
        (0 until binding.navigation.menu.size()).first { binding.navigation.menu.getItem(it) === item }

    companion object {
        const val DEFAULT_TAB = 0
        private const val TAB_TAG = "tab"
    }
}
