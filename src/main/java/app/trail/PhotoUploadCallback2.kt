/*
 * Callback bound to one trail and one TrailDetailFragment. Modes 0 and 1 share the trail to the
 * string passed in. Any other mode uploads picked photos: it builds a metadata entry for each
 * photo from its EXIF data, wraps them with the trail id and the user's credentials in an
 * encrypted JSON field, and posts a multipart form with the image bytes to ApiRequests.apiUrl. The
 * response is handled by CompositeCallback(9, f).
 */
package app.trail

import app.boundary.ApiRequests
import app.boundary.CallbackExecutor
import com.bumptech.glide.d_2
import app.location2.CipherHelper
import app.trail2.PickedPhoto
import app.model.Trail
import adapter.CompositeCallback
import app.util.NumberUtils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class PhotoUploadCallback2(
    val mode: Int,
    val trail: Trail,
    val owner: TrailDetailFragment
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                owner.shareTo(trail, p1 as String)
            }
            1 -> {
                owner.shareTo(trail, p1 as String)
            }
            else -> {
                val f = owner
                @Suppress("UNCHECKED_CAST")
                val photos = p1 as List<PickedPhoto>
                val id = trail.id
                val k = CallbackExecutor.userInfo
                // Nothing is sent without user info or with an empty photo list. In those cases
                // the loading indicator is not shown either.
                if (k != null && !photos.isEmpty()) {
                    f.showLoading(true)
                    val photosInfo = ArrayList<Map<String, Any?>>(photos.size)
                    for (photo in photos) {
                        // Id and Cover are sent empty for each new photo, and LId links the entry
                        // back to the photo's local id.
                        val data = buildMap<String, Any?>(8) {
                            put("Id", "")
                            put("Cover", "")
                            put("LId", photo.localId)

                            val exif = photo.exif
                            val lat = exif.latitude
                            // Location keys are written only when both latitude and longitude
                            // exist. Loc lists longitude before latitude, and the same rounded
                            // values go into Lat and Lon.
                            if (lat != null) {
                                val latDouble = lat.toDouble()
                                val lon = exif.longitude
                                if (lon != null) {
                                    val lonDouble = lon.toDouble()
                                    val roundedLat = NumberUtils.roundTo(latDouble, 7)
                                    val roundedLon = NumberUtils.roundTo(lonDouble, 7)
                                    put("Loc", listOf(roundedLon, roundedLat))
                                    put("Lat", roundedLat)
                                    put("Lon", roundedLon)
                                }
                            }
                            // Elev and TS are written only when the EXIF data has them, so an
                            // entry can hold just Id, Cover and LId.
                            val altitude = exif.altitude
                            if (altitude != null) {
                                put("Elev", NumberUtils.roundTo(altitude.toDouble(), 2))
                            }
                            val timestamp = exif.timestampMillis
                            if (timestamp != null) {
                                put("TS", timestamp.toLong())
                            }
                        }
                        photosInfo.add(data)
                    }
                    val json = mapOf(
                        "Id" to id,
                        "UserId" to k.id,
                        "Session" to k.session,
                        "OpenId" to k.openId,
                        "PhotosInfo" to photosInfo
                    )
                    // If encryption throws, the data field is sent as an empty string and the
                    // upload goes ahead anyway.
                    val encrypted = try {
                        CipherHelper.encrypt(JSONObject(json).toString())
                    } catch (e: Exception) {
                        ""
                    }
                    val formBuilder = MultipartBody.Builder()
                    formBuilder.setType(MultipartBody.FORM)
                    // Parts are named ImageData0, ImageData1 and so on, in the same order as the
                    // PhotosInfo entries.
                    photos.forEachIndexed { index, p ->
                        formBuilder.addFormDataPart(
                            "ImageData$index",
                            "image$index.jpg",
                            p.imageBytes.toRequestBody("image/jpeg".toMediaType())
                        )
                    }
                    formBuilder.addFormDataPart("act", "add_trail_photos")
                    formBuilder.addFormDataPart("data", encrypted)
                    // The value from d_2.v() is encrypted into the extra field, with the same
                    // empty-string fallback as the data field.
                    val deviceInfo = d_2.v()
                    val extra = try {
                        CipherHelper.encrypt(deviceInfo)
                    } catch (e: Exception) {
                        ""
                    }
                    formBuilder.addFormDataPart("extra", extra)
                    val body = formBuilder.build()
                    val request = Request.Builder().url(ApiRequests.apiUrl).post(body).build()
                    // The call is queued asynchronously on a new OkHttpClient, and its response
                    // goes to CompositeCallback(9, f).
                    OkHttpClient().newCall(request).enqueue(CompositeCallback(9, f))
                }
            }
        }
    }
}
