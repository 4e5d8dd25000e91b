package app.binding

/** The expandable list row's views under the name the result adapter inflates them by. */
typealias ItemRowBinding = app.views.ItemBinding
