package app.text

/** Gives the text shown for a value, or takes a value picked in a list. */
typealias LabelProvider = (Any?) -> Any?
