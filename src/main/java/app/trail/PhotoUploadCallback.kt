/*
 * Dispatches three-argument callbacks by kind, casting the owner to the fragment each kind
 * expects; a mismatched owner throws ClassCastException. Kind 0 shows a picked bitmap on the edit
 * screen and keeps its compressed bytes. Kind 1 stores the history filters, redraws the chips and
 * reruns a non-empty search. Any other kind uploads the compressed image as a multipart form to
 * the user endpoint, with TrailStateHandler kinds 6 and 7 as the success and error handlers.
 */
package app.trail

import android.graphics.Bitmap
import android.view.View
import app.boundary.ApiRequests
import app.boundary.CallbackExecutor
import app.callbacks.TriCallback
import app.res.StringResources
import app.location2.CipherHelper
import app.map2.TitledFragment
import app.media.ExifInfo
import app.model.AreaFilter
import app.model.Category
import app.model.RegionCountry
import app.network.ResponseCallback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import app.gpx.TrailFragment
import app.gpx.TrailStateHandler

internal class PhotoUploadCallback(
    private val owner: TitledFragment<*>,
    private val kind: Int
) : TriCallback {
    override operator fun invoke(first: Any?, second: Any?, third: Any?): Any {
        when (kind) {
            0 -> {
                val bitmap = first as Bitmap
                val compressed = second as ByteArray
                val exif = third as ExifInfo
                val fragment = owner as TrailEditFragment
                fragment.binding!!.photoView.setImageBitmap(bitmap)
                // Only the compressed bytes are kept on the fragment; the bitmap is just
                // displayed.
                fragment.photo = compressed
                fragment.binding!!.placeholder.visibility = View.GONE
                return Unit
            }

            1 -> {
                val company = first as RegionCountry?
                val region = second as Category?
                val area = third as AreaFilter?
                val fragment = owner as HistoryFragment
                fragment.companyFilter = company
                fragment.regionFilter = region
                fragment.areaFilter = area
                fragment.renderFilterChips()
                // With an empty query, only the chips are refreshed and no search runs.
                if (fragment.query.isNotEmpty()) fragment.performSearch(
                    fragment.query,
                    "UserSearch",
                    updateInput = false
                )
                return Unit
            }

            else -> {
                val bitmap = first as Bitmap
                val compressed = second as ByteArray
                val exif = third as ExifInfo
                val fragment = owner as TrailFragment
                // A set pendingRefresh makes further calls return at once.
                if (fragment.pendingRefresh) return Unit
                // The flag is set before the user check and the request are built.
                fragment.pendingRefresh = true
                fragment.emptyView?.visibility = View.VISIBLE
                val onSuccess = TrailStateHandler(fragment, 6)
                val onError = TrailStateHandler(fragment, 7)
                val user = CallbackExecutor.userInfo
                // Without a signed-in user, the error handler gets the trail_no_user string and no
                // request is sent.
                if (user == null) {
                    onError.invoke(StringResources.getString(R.string.trail_no_user))
                    return Unit
                }
                try {
                    val kvs = arrayOf(
                        "Id" to user.id,
                        "Session" to user.session,
                        "OpenId" to user.openId,
                        "Name" to user.name,
                        "Platform" to user.platform
                    )
                    val form = com.bumptech.glide.d_2.s(kvs.toMap())
                    val secret = com.bumptech.glide.d_2.v()
                    // If encryption throws, the extra part is sent as an empty string and the
                    // upload goes ahead.
                    val extra = try { CipherHelper.encrypt(secret) } catch (e: Exception) { "" }
                    val body = MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("CoverData", "image.jpg", compressed.toRequestBody("image/jpeg".toMediaType()))
                        .addFormDataPart("act", "edit_icon")
                        .addFormDataPart("data", form)
                        .addFormDataPart("extra", extra)
                        .build()
                    // A new client is created for each upload.
                    val client = OkHttpClient()
                    val requestBuilder = Request.Builder()
                    requestBuilder.url(ApiRequests.userUrl)
                    requestBuilder.post(body)
                    val request = requestBuilder.build()
                    // enqueue runs the call asynchronously, so this method returns before any
                    // response reaches the handlers.
                    client.newCall(request).enqueue(ResponseCallback(4, onError, onSuccess, false))
                } catch (e: Exception) {
                    // Any exception while building the form or request goes to the error handler,
                    // with fixed text when the message is null.
                    onError.invoke(e.message ?: "Unknown error")
                }
                return Unit
            }
        }
    }
}
