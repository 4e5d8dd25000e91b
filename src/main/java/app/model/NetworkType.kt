package app.model

/** A tag's name, as the tag view selects and lists them. */
typealias NetworkType = String
