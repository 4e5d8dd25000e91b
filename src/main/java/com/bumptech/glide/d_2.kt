package com.bumptech.glide

import android.os.Looper
import android.widget.Toast
import app.map2.LogLevel
import com.velvefen.hikely.MyApplication

/** Messages shown to the user (companion); as a class, the base of a map tile source. */
abstract class d_2 {
    /** The source's layer code at a level. */
    abstract fun D(level: Int): String

    /** Checks a downloaded tile's bytes; throws when they are not imagery. */
    abstract fun S(data: ByteArray)

    /** The address of a tile. */
    abstract fun e(typeStr: String, x: Int, y: Int, level: Int): String

    /** The cache folder of the source's tiles. */
    abstract fun t(): String

    /** The name of the source's downloader. */
    abstract fun w(): String

    /** The highest zoom level the source serves. */
    abstract fun x(): Int

    companion object {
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
}
