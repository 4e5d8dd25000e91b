package app.binding

/** The overlay trail row's views under the name the result adapter inflates them by. */
typealias ButtonRowBinding = app.fragment.HeaderBinding
