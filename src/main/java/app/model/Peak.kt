package app.model

/** A well-known summit (or height) that the footprint page measures the user's total ascent against. */
data class Peak(val id: String, val name: String, val elevation: Int)
