/*
 * Uploads a newly chosen trail cover as a multipart form POST to the trail endpoint. With no
 * logged-in user, only the tracking event happens. The loading view is shown before the request is
 * queued, and the asynchronous reply is handed to a ForwardingHandler bound to the fragment.
 */
package app.trail

import android.graphics.Bitmap
import android.view.View
import app.trail2.PhotoExifInfo
import app.boundary.ApiRequests
import app.boundary.CallbackExecutor
import app.boundary.EventTracker
import app.model.Trail
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import app.ui.ForwardingHandler
import app.location2.CipherHelper
import com.bumptech.glide.d_2

class TrailCoverUploadCallback(
    val trail: Trail,
    val fragment: TrailDetailFragment
) : (Bitmap, ByteArray, PhotoExifInfo) -> Unit {
    override fun invoke(p1: Bitmap, p2: ByteArray, p3: PhotoExifInfo) {
        EventTracker.trackUserAction("ChgTrailCover")
        val trailId = trail.id
        var token = ""
        fragment.let { base ->
            var user = CallbackExecutor.userInfo
            if (user == null) return@let

            // binding is asserted non-null, so this must run while the fragment's view exists.
            val binding = base.binding!!

            binding.root.findViewById<View>(R.id.loading)?.visibility = View.VISIBLE

            val payload = d_2.s(mapOf(Pair("Id", trailId), Pair("UserId", user.id), Pair("OpenId", user.openId)))

            var innerKey = d_2.v()
            // A failure to encrypt is swallowed, and the upload still goes ahead with token as it
            // was initialised.
            try {
                token = CipherHelper.encrypt(innerKey)
            } catch (ignored: Exception) {
            }

            val resolvedToken = token
            val requestBody = MultipartBody.Builder().apply {
                setType(MultipartBody.FORM)
                // Only the raw byte array is sent; the bitmap and EXIF arguments are not used
                // here.
                addFormDataPart("CoverData", "image.jpg", p2.toRequestBody("image/jpeg".toMediaType()))
                addFormDataPart("act", "edit_trail_cover")
                addFormDataPart("data", payload)
                addFormDataPart("extra", resolvedToken)
            }.build()

            val requestBuilder = Request.Builder()
            requestBuilder.url(ApiRequests.trailUrl)
            requestBuilder.post(requestBody)
            OkHttpClient().newCall(requestBuilder.build()).enqueue(ForwardingHandler(6, base))
        }
    }
}
