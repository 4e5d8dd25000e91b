package app.fragment

/** The overlay trail row's views under the name the result adapter inflates them by. */
typealias HeaderBinding = app.binding.ButtonRowBinding
