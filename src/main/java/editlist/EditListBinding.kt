package editlist

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Views of a feedback message row (R.layout.item_feedback_message): the user's own bubble with its
 * text and time, and the other side's bubble with its text and time.
 */
class EditListBinding(
    @JvmField val root: FrameLayout,
    val selfBubble: LinearLayout,
    val selfContent: TextView,
    val selfTime: TextView,
    val otherContent: TextView,
    val otherTime: TextView,
    val otherBubble: LinearLayout,
)
