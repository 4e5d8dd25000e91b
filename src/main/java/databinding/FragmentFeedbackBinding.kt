/*
 * Looks up each view by id once, in the constructor, under the root that inflate produces. The
 * fields have non-null types, so a layout missing any of these ids fails as soon as the binding is
 * built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvefen.hikely.R

/** Views of the feedback page (R.layout.fragment_feedback) that FeedbackFragment and its listeners use. */
class FragmentFeedbackBinding(val root: View) {
    val backButton: ImageButton = root.findViewById(R.id.feedback_back)
    val tvTip: TextView = root.findViewById(R.id.feedback_tip)
    val rvMessages: RecyclerView = root.findViewById(R.id.feedback_messages)
    val tvEmpty: TextView = root.findViewById(R.id.feedback_empty)
    val contactInput: EditText = root.findViewById(R.id.feedback_contact)
    val etMessage: EditText = root.findViewById(R.id.feedback_message)
    val sendButton: ImageButton = root.findViewById(R.id.feedback_send)
    val progressBar: ProgressBar = root.findViewById(R.id.feedback_progress)

    companion object {
        // With attach true, LayoutInflater returns the parent rather than the inflated view, so
        // the parent becomes root and every lookup searches it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            FragmentFeedbackBinding(inflater.inflate(R.layout.fragment_feedback, parent, attach))
    }
}
