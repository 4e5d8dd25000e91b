package app

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants

class ViewTreeWalker(private val view: View) {

    // Yields the view itself, then every view nested below it.
    fun walk(): Sequence<View> = sequence {
        yield(view)

        if (view is ViewGroup) {
            // A leaf view has no children, so the sequence then holds only the view itself.
            yieldAll(view.descendants)
        }
    }

}
