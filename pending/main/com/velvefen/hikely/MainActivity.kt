package com.velvefen.hikely

import android.os.Bundle
import android.view.MenuItem
import app.binding.MainBinding
import app.gpx.MyLocationFragment
import app.map2.BaseFragment
import base.BaseActivity

/** The main screen: the tabs Home, Map, Trails and Mine. */
class MainActivity : BaseActivity() {
    val TAG = "MainActivity"

    lateinit var binding: MainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.navigation.setOnItemSelectedListener { item -> showTab(tabIndex(item)); true }
        binding.navigation.setOnItemReselectedListener { item -> getTabFragment(tabIndex(item))?.onTabReselected() }
        setNavigationSel(DEFAULT_TAB)
    }

    fun setNavigationSel(i: Int) {
        binding.navigation.selectedItemId = binding.navigation.menu.getItem(i).itemId
    }

    /** The page of tab [i], made once and then kept; null for a tab that has no page yet. */
    fun getTabFragment(i: Int): BaseFragment? {
        (supportFragmentManager.findFragmentByTag(TAB_TAG + i) as BaseFragment?)?.let { return it }
        return when (i) {
            1 -> MyLocationFragment()
            else -> null
        }
    }

    /** Shows tab [i]'s page and hides the others, which keep their state. */
    private fun showTab(i: Int) {
        val page = getTabFragment(i) ?: return
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.filter { it !== page && it.tag?.startsWith(TAB_TAG) == true }
            .forEach { transaction.hide(it) }
        if (page.isAdded) transaction.show(page) else transaction.add(R.id.main_container, page, TAB_TAG + i)
        transaction.commitNow()
    }

    private fun tabIndex(item: MenuItem): Int =
        (0 until binding.navigation.menu.size()).first { binding.navigation.menu.getItem(it) === item }

    companion object {
        const val DEFAULT_TAB = 0
        private const val TAB_TAG = "tab"
    }
}
