/*
 * Grows a view's bottom padding by how far the keyboard reaches above the navigation bar, starting
 * each time from base padding captured at construction so repeated inset callbacks don't
 * accumulate.
 */
package app.feedback

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.tasks.FailureLogTask

class PaddingInsetsListener(
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int,
    val fragment: FeedbackFragment,
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(target: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        val navigationBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        // With the keyboard at 900 px and the navigation bar at 120 px this gives 780; when the
        // keyboard is hidden, 0 − 120 clamps to 0 and the base padding returns.
        val newBottom = (imeBottom - navigationBottom).coerceAtLeast(0)

        target.setPadding(left, top, right, bottom + newBottom)
        if (newBottom > 0 && (fragment.feedbackAdapter.items as ArrayList<*>).size > 0) {
            fragment.binding!!.rvMessages.post(FailureLogTask(23, fragment))
        }
        return insets
    }
}
