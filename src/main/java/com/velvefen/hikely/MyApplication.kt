/*
 * Sets up process-wide state as the app starts: it publishes itself as instance first, since e_2.m
 * and the other accessors read it, then brings the network state up to date and registers for
 * default-network changes and for activity lifecycle events.
 */
package com.velvefen.hikely

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import app.location2.NetworkChangeListener
import app.location2.NetworkState
import app.screen.NavigationScreen

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        // The network state that requests read: kept current from here on
        NetworkState.instance.refresh(this)
        getSystemService(ConnectivityManager::class.java)
            .registerDefaultNetworkCallback(NetworkChangeListener(NetworkState.instance, this))
        registerActivityLifecycleCallbacks(NavigationScreen.instance)
    }

    companion object {
        lateinit var instance: MyApplication

        val INSTANCE: MyApplication get() = instance

        val context: Context get() = instance

        /**
         * Made when the companion is first used and tied to the main looper, so anything posted to
         * it runs on the UI thread whoever posts it.
         */
        val handler = Handler(Looper.getMainLooper())

        val mainHandler: Handler get() = handler
    }
}
