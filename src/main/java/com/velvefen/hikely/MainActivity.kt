package com.velvefen.hikely

import android.os.Bundle
import app.binding.MainBinding
import base.BaseActivity

/** The main screen: the tabs Home, Map, Trails and Mine. */
class MainActivity : BaseActivity() {
    val TAG = "MainActivity"

    lateinit var binding: MainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setNavigationSel(DEFAULT_TAB)
    }

    fun setNavigationSel(i: Int) {
        binding.navigation.selectedItemId = binding.navigation.menu.getItem(i).itemId
    }

    /** The page of tab [i], which the fragment manager holds under the tag "tab<i>". */
    fun getTabFragment(i: Int): app.map2.BaseFragment = supportFragmentManager.findFragmentByTag("tab$i") as app.map2.BaseFragment

    companion object {
        const val DEFAULT_TAB = 0
    }
}
