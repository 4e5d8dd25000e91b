/*
 * Walks the app's screens in order: start gives the server a fresh copy of the stored data and
 * points both ApiRequests.host and the directions host of SearchViewModel at it. run then accepts
 * a showing consent dialog and keeps opening each activity's next started intent until no activity
 * starts one. print writes a visible Button as [text], other non-empty TextViews as lines, and a
 * navigation bar as its menu titles joined by " | ".
 */
package com.velvefen.hikely

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.boundary.ApiRequests
import backend.BackendServer
import org.robolectric.RuntimeEnvironment
import com.google.android.material.navigation.NavigationBarView
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app under Robolectric from the manifest's launcher, the way a user opens it, and
 * prints what each screen shows (README: `mvn -B -q test -Dtest=StartApp`). The backend stand-in
 * runs meanwhile on a copy of its data (stubs/backend/data), and the app's host points at it.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private fun show(title: String, view: View) {
        println("== $title")
        print(view, "  ")
    }

    private fun print(view: View, indent: String) {
        // Returning here also skips every child, so nothing under a hidden or gone group is
        // printed.
        if (view.visibility != View.VISIBLE) return
        // Button is matched before TextView because a Button is a TextView; in the other order,
        // buttons would print as plain text.
        when (view) {
            is Button -> println("$indent[${view.text}]")
            is TextView -> if (view.text.isNotEmpty()) println("$indent${view.text}")
            is NavigationBarView -> with(view.menu) {
                println(indent + (0 until size()).joinToString(" | ") { getItem(it).title.toString() })
            }
        }
        // The bar's titles are already printed, so its item views are not walked, which would
        // print the labels again.
        if (view is ViewGroup && view !is NavigationBarView) {
            for (i in 0 until view.childCount) print(view.getChildAt(i), indent)
        }
    }

    private fun open(intent: Intent): Activity {
        // Loads the class named by the intent's component and runs it through setup() with that
        // same intent, so the intent's extras reach it; an intent with no component throws here.
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        show(activity.javaClass.simpleName, activity.window.decorView)
        return activity
    }

    @Test
    fun start() {
        // Working on a temporary copy leaves the data under stubs/backend/data as it was, whatever
        // the run writes.
        val data = Files.createTempDirectory("backend").toFile()
        File("stubs/backend/data").copyRecursively(data)
        val server = BackendServer(data)
        ApiRequests.host = server.start()
        // Both hosts point at the same local server, so API and directions calls go to it.
        app.trail.SearchViewModel.directionsHost = ApiRequests.host
        println("backend: ${ApiRequests.host}")
        try {
            run()
        } finally {
            server.shutdown()
            data.deleteRecursively()
        }
    }

    private fun run() {
        val context = RuntimeEnvironment.getApplication()
        var activity = open(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
        // Only a dialog that is still showing is answered; one that was already dismissed is
        // skipped.
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            show("dialog", dialog.window!!.decorView)
            val agree = (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
            println("-> tap [${agree.text}]")
            agree.performClick()
        }
        while (true) {
            // Each pass advances virtual time by two seconds so that delayed starts can fire; the
            // loop ends at the first activity that started nothing in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            // Only the newest activity is kept, as the source of the next intent; earlier
            // activities are neither finished nor destroyed here.
            activity = open(shadowOf(activity).nextStartedActivity ?: break)
        }
    }
}
