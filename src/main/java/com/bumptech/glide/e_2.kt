package com.bumptech.glide

import android.content.Context
import com.velvefen.hikely.MyApplication

/** The app's context and size helpers. */
object e_2 {
    @JvmStatic
    fun m(): Context = MyApplication.instance
}
