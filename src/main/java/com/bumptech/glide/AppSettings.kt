/*
 * Holds no list itself: trailListRef reads and writes DebugSettings.selectedList directly, so both
 * always agree.
 */
package com.bumptech.glide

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
