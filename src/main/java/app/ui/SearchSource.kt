package app.ui

import app.trail.SearchFragment

/** Where the search page's results came from (hot word, history, typed query...). */
val SearchFragment.fromSource: String get() = searchFrom
