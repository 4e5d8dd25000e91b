/*
 * Maps a scroll position to one fraction between 0 and 1 and sets every tinted view from it.
 * attach hooks the scroll listener and applies the current position at once; resume reapplies it,
 * since scrolls while paused were ignored.
 */
package app.map2

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.trail.ScrollHandler
import com.bumptech.glide.e_2

/**
 * Tints a page's toolbar as its content scrolls: over the first [rangeDp] dp past [offset] the
 * toolbar background, the status bar [spacer] and the [tinted] views fade in, the [header] fades
 * out and the [title] text goes from transparent to dark. Paused while the page is not shown.
 */
class ScrollTintController(
    val fragment: Fragment,
    val scrollView: View,
    val container: ViewGroup?,
    val header: View?,
    val toolbar: View?,
    val title: TextView?,
    val spacer: View,
    val rangeDp: Int,
    val offset: Int,
    val tinted: List<View>
) {
    private var paused = false

    fun attach() {
        scrollView.setOnScrollChangeListener(ScrollHandler(1, this))
        updateForScroll(scrollView.scrollY)
    }

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
        updateForScroll(scrollView.scrollY)
    }

    fun updateForScroll(scrollY: Int) {
        // Also skipped once the fragment is no longer added, so a late scroll event leaves the
        // views untouched.
        if (paused || !fragment.isAdded) return
        // Clamped to 0..1: with a divisor of 200 from e_2.k(rangeDp) and offset 50, scrollY 150
        // gives 0.5 and scrollY 400 gives 1.
        val fraction = ((scrollY - offset).toFloat() / e_2.k(rangeDp)).coerceIn(0f, 1f)
        toolbar?.alpha = fraction
        header?.alpha = 1f - fraction
        // At fraction 0 the spacer leaves the layout entirely instead of being an invisible gap.
        spacer.visibility = if (fraction > 0f) View.VISIBLE else View.GONE
        spacer.alpha = fraction
        // Black with an alpha taken from the fraction: 0.5 gives alpha 127.
        title?.setTextColor(Color.argb((fraction * 255).toInt(), 0, 0, 0))
        for (view in tinted) view.alpha = fraction
    }
}
