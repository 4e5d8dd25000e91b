package app.views

/** The expandable list row's views under the name the result adapter inflates them by. */
typealias ItemBinding = app.binding.ItemRowBinding
