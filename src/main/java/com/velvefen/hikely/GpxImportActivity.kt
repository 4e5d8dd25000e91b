/*
 * Imports a track file that another app opens with ACTION_VIEW. The file URI goes to
 * GpxHelper.parseTrackFile, and a parsed trail is saved to TrailStore. The parse result's text
 * then goes to d_2.H with a success or error level. onCreate handles the launching intent only on
 * a fresh start, and onNewIntent handles each later intent sent to the running activity.
 */
package com.velvefen.hikely

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import base.BaseActivity
import com.bumptech.glide.d_2
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import app.boundary.TrailStore
import app.geo.GpxHelper
import app.res.StringResources
import app.map2.LogLevel
import app.location2.AppLogger

class GpxImportActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_gpx_import)
        
        // Handle system window insets
        val rootView = findViewById<View>(R.id.import_root)
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Padding the root by the system bar insets keeps content out from under the bars that
            // enableEdgeToEdge lets it draw behind; returning CONSUMED stops the insets from
            // reaching child views.
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom)
            WindowInsetsCompat.CONSUMED
        }

        // Skipping this when the activity is recreated, for example after rotation, keeps the same
        // file from being imported twice.
        if (savedInstanceState == null) processIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        processIntent(intent)
    }

    fun processIntent(intent: Intent?) {
        // Intents with any other action, or without a data URI, are ignored.
        if (intent?.action == Intent.ACTION_VIEW) {
            val uri = intent.data
            if (uri != null) {
                try {
                    val result = GpxHelper.parseTrackFile(this, uri)
                    val trail = result.trail
                    if (trail != null) {
                        TrailStore.instance.saveTrail(trail)
                        d_2.H(LogLevel.Success, result.toDisplayString())
                    } else {
                        d_2.H(LogLevel.Error, result.toDisplayString())
                    }
                } catch (e: Exception) {
                    AppLogger.e("GPX_Import", "Failed to open file via Intent: ${e.message}")
                    d_2.H(LogLevel.Error, 
                        StringResources.formatString(R.string.import_failed_format, 
                            StringResources.getString(R.string.import_failed_title), 
                            e.message ?: e.javaClass.simpleName))
                }
            }
        }
    }
}
