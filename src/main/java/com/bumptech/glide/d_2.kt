package com.bumptech.glide

import android.os.Looper
import android.widget.Toast
import app.map2.LogLevel
import com.velvefen.hikely.MyApplication

/** Messages shown to the user. */
object d_2 {
    /** Shows a short message, from any thread. */
    @JvmStatic
    fun K(msg: String) = H(LogLevel.Info, msg)

    @JvmStatic
    fun H(level: LogLevel, msg: String) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MyApplication.handler.post { H(level, msg) }
            return
        }
        Toast.makeText(e_2.m(), msg, if (level == LogLevel.Error) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun J(level: LogLevel, msg: String) = H(level, msg)
}
