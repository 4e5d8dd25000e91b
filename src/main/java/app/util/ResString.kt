package app.util

import app.res.StringResources

/** The string resource this id names. */
fun Int.resString(): String = StringResources.getString(this)
