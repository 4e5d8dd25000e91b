package app.binding

import androidx.viewpager2.widget.ViewPager2
import binding.TrailBinding

/** The trails page's views (TrailFragment binds TrailBinding). */
typealias TrailFragmentBinding = TrailBinding

/** The pager holding one page per import source. */
val TrailFragmentBinding.contentView: ViewPager2 get() = viewPager
