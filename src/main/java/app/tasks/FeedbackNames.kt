package app.tasks

import app.feedback.FeedbackFragment

/** The feedback page's message adapter, under the name FailureLogTask(23) reads it by. */
internal val FeedbackFragment.imageAdapter get() = feedbackAdapter

/** The context a page shows its dialogs and busy state in: its host activity. */
internal fun androidx.fragment.app.Fragment.hostContext(): android.content.Context = requireContext()
