package app.feedback

/** A feedback message row's holder. */
typealias FeedbackViewHolder = DateViewHolder
