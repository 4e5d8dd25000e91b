package app.navigate

import android.view.View
import android.widget.CheckBox
import app.trail2.TrailDetailFragment

/**
 * A row that stands for the control inside it: kind 9 is the list picker's favourites row
 * ([id] the favourites list), whose tap flips its checkbox.
 */
class ActionClickListener(private val kind: Int, private val fragment: TrailDetailFragment, private val id: String) :
    View.OnClickListener {
    override fun onClick(v: View) {
        (fragment.binding!!.firstItem as CheckBox).toggle()
    }
}
