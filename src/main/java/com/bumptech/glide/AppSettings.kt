package com.bumptech.glide

import app.model.TrailList

/** Hands a trail list to the list page that shows it: set by the opener, read by TrailListFragment when it is created. */
object AppSettings {
    @JvmField
    var trailListRef: TrailList? = null
}
