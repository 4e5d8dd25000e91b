package app.trail2

/** One entry of a popup menu: its text, an optional icon and text colour (resource ids), and what a tap runs. */
data class DetailAction(val title: String, val icon: Int? = null, val color: Int? = null, val action: () -> Any?)
