package com.bumptech.glide

import app.model.TrailList

/** Hands a trail list to the list page that shows it: set by the opener, read by TrailListFragment when it is created. */
object AppSettings {
    @JvmField
    var trailListRef: TrailList? = null
import app.debug.DebugSettings
import app.model.TrailList

/** The trail list handed to the list page as it opens: the session's selected list. */
object AppSettings {
    var trailListRef: TrailList?
        get() = DebugSettings.selectedList
        set(value) {
            DebugSettings.selectedList = value
        }
}
