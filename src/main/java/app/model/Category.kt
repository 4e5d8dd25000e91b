package app.model

/** A province or region of the region picker: its code (e.g. 110000) and name. */
data class Category(val code: Int, val name: String)
