package app.model

/** The page a trail list is shown on; its name is reported when a trail is opened from the list. */
enum class PageType { Home }
