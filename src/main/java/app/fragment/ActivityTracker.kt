package app.fragment

import androidx.viewpager2.widget.ViewPager2

/**
 * A pager's page-change callback under the names the page callbacks of this package use:
 * onStateChanged for a scroll-state change, onSlide for scrolling, onPageSelected as is.
 */
abstract class ActivityTracker : ViewPager2.OnPageChangeCallback() {
    open fun onStateChanged(event: Int) {}

    open fun onSlide(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) = onStateChanged(state)

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) =
        onSlide(position, positionOffset, positionOffsetPixels)
}
