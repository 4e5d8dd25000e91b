package app.model

/** A tag, as the tag view selects and lists them: a trail's tag name or a user's UserTag. */
typealias NetworkType = Any
