package com.bumptech.glide

import android.content.Context
import app.location2.NetworkState
import com.velvefen.hikely.MyApplication

/** The app's context and size helpers. */
object e_2 {
    @JvmStatic
    fun m(): Context = MyApplication.instance

    /** The network's state, kept current by NetworkChangeListener. */
    @JvmStatic
    fun n(): NetworkState = NetworkState.instance
}
