package app.gpx

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.map.search.TrailListFragment
import app.model.PageInfo

/** The Home tab's pages: one trail list per category, given to the page as its "page_info". */
class TrailPageAdapter(
    manager: FragmentManager,
    lifecycle: Lifecycle,
    val categories: List<PageInfo>,
) : FragmentStateAdapter(manager, lifecycle) {
    override fun getItemCount(): Int = categories.size

    override fun createFragment(position: Int): Fragment = TrailListFragment().apply {
        arguments = Bundle().apply { putSerializable("page_info", categories[position]) }
    }
}
