/*
 * A permission callback that, once the user confirms, exports a trail as a GPX file and opens the
 * system share chooser for it. withSource decides two things: whether srcCoordinates or
 * coordinates are checked for content, and whether the file name gets a "_Src" suffix. The GPX
 * text is written to the activity's cache directory and shared through a FileProvider content URI.
 * Every failure on the way ends as one message handed to com.bumptech.glide.d_2.K.
 */
package app.trail

import app.res.StringResources
import android.content.Intent
import androidx.core.content.FileProvider
import app.boundary.EventTracker
import app.boundary.PermissionCallback
import app.callbacks.TextCharsets
import app.callbacks.TextReplacer
import app.gpx.GpxExporter
import app.model.Trail
import com.velvefen.hikely.R
import java.io.File

class ExportTrailListener(
    private val host: TrailDetailFragment,
    private val trail: Trail,
    private val withSource: Boolean
) : PermissionCallback {
    override fun onResult(confirmed: Boolean) {
        // A refused confirmation does nothing: no tracking, no file and no message.
        if (confirmed) {
            EventTracker.trackUserAction("ExportTrail")
            
            val activity = host.requireActivity()
            val trailToExport = trail
            val exportSource = withSource
            
            var errorMessage: String? = null
            val coords = if (exportSource) trailToExport.srcCoordinates else trailToExport.coordinates
            // An empty coordinate list skips the export entirely and reports the not-available
            // string.
            if (coords.isNotEmpty()) {
                try {
                    val gpxData = GpxExporter.buildGpx(trailToExport, exportSource)
                    val gpxBytes = gpxData.toByteArray(TextCharsets.DEFAULT)
                    
                    val export = StringResources.getString(R.string.export)
                    // The nested calls pass space, slash, backslash and colon, each with an
                    // underscore as the replacement, so the title can serve as a single file name.
                    val sanitizedTitle = TextReplacer.replace(
                        TextReplacer.replace(
                            TextReplacer.replace(
                                TextReplacer.replace(trailToExport.displayTitle, " ", "_"),
                                "/",
                                "_"
                            ),
                            "\\",
                            "_"
                        ),
                        ":",
                        "_"
                    )
                    // A title that is blank after replacement becomes "trail".
                    val safeTitle = if (!sanitizedTitle.isBlank()) sanitizedTitle else "trail"
                    val sourceSuffix = if (exportSource) "_Src" else ""
                    // With title Ridge_Walk and withSource true, the name is the export string,
                    // then " - Ridge_Walk_Src.gpx".
                    val fileName = "$export - $safeTitle$sourceSuffix.gpx"
                    
                    val file = File(activity.getCacheDir(), fileName)
                    FileUtils.writeBytes(file, gpxBytes)
                    
                    // The authority is the package name plus ".fileprovider", and it must match a
                    // provider declared by the app, or getUriForFile throws.
                    val uri = FileProvider.getUriForFile(activity, "${activity.getPackageName()}.fileprovider", file)
                    
                    val shareIntent = Intent("android.intent.action.SEND").apply {
                        type = "application/gpx+xml"
                        putExtra("android.intent.extra.STREAM", uri)
                        // Lets the app picked in the chooser read the content URI without having
                        // its own storage access.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    
                    val chooser = Intent.createChooser(shareIntent, StringResources.getString(R.string.export_options))
                    activity.startActivity(chooser)
                } catch (e: Exception) {
                    // Any exception from building, writing, URI lookup or starting the chooser
                    // lands here. When the exception has no localized message, a fixed text is
                    // used instead.
                    errorMessage = e.getLocalizedMessage() ?: "Export failed"
                }
            } else {
                errorMessage = StringResources.getString(R.string.export_data_not_available)
            }
            
            errorMessage?.let {
                com.bumptech.glide.d_2.K(it)
            }
        }
    }
}
