/*
 * Both extensions return the same rvMessages list. Code reaching the list through either name acts
 * on one RecyclerView.
 */
package app.binding

import androidx.recyclerview.widget.RecyclerView
import databinding.FragmentFeedbackBinding

/** The feedback page's views (FeedbackFragment binds FragmentFeedbackBinding). */
typealias FeedbackBinding = FragmentFeedbackBinding

/** The list of feedback messages, under the names the page's posted tasks use. */
val FeedbackBinding.imageList: RecyclerView get() = rvMessages
val FeedbackBinding.messageList: RecyclerView get() = rvMessages
