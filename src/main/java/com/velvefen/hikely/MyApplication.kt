package com.velvefen.hikely

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: MyApplication

        val INSTANCE: MyApplication get() = instance

        val context: Context get() = instance

        val handler = Handler(Looper.getMainLooper())

        val mainHandler: Handler get() = handler
    }
}
