/*
 * A scroll listener chosen by kind. Kind 0 hides the keyboard when SearchFragment's search input
 * has focus, and any other kind passes the new vertical scroll offset to ScrollTintController.
 */
package app.trail

import android.view.View
import android.widget.EditText
import app.binding.DetailBinding
import app.map2.ScrollTintController

class ScrollHandler constructor(val kind: Int, val target: Any?) : View.OnScrollChangeListener {
    override fun onScrollChange(p1: View, p2: Int, p3: Int, p4: Int, p5: Int) {
        when (kind) {
    0 -> {
val this0 = target as SearchFragment

if (((this0.binding as DetailBinding).toolbar.searchInput as EditText).hasFocus()) {
this0.hideKeyboard() }
}
    else -> {
(target as ScrollTintController).updateForScroll(p3)
}
    }
    }
}
