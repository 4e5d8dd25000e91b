/*
 * Handles the trail edit screen's buttons by action code: 0 opens the cover-photo picker, 1 saves
 * the trail locally and closes with result "local", and any other value publishes. Publishing
 * either updates an already published trail with a form request from ApiRequests, or uploads a new
 * trail as a multipart form with two gzipped track parts and an encrypted trail summary. On both
 * publish paths, editor.pendingSave is set and the loading overlay is shown just before the
 * request, so later taps return early while the flag stays set.
 */
package app.trail

import android.view.View
import android.widget.LinearLayout
import app.binding.TrailEditBinding
import app.boundary.ApiRequests
import app.boundary.CallbackExecutor
import app.boundary.EventTracker
import app.boundary.MultiActionHandler
import app.boundary.TrailStore
import app.location2.CipherHelper
import app.location2.NetworkTasks
import app.map2.LogLevel
import app.model.RawGpsTrack
import app.model.Track
import app.model.Trail
import com.bumptech.glide.d_2
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import kotlinx.serialization.json.Json
import multipart.FormBuilder
import app.util.NumberUtils
import app.model.TrailDefaults
import app.res.StringResources

/**
 * 轨迹编辑页按钮点击监听器
 */
class TrailActionClickListener(
    private val editor: TrailEditFragment,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> { // 选择封面图片
                // The picker opens only for new trails; in edit mode this tap does nothing.
                if (!editor.isTrailEdit) {
                    editor.formBuilder.pick(PhotoUploadCallback(editor, 0))
                }
            }
            1 -> { // 保存到本地
                EventTracker.trackUserAction("SaveTrailLocal")
                try {
                    // Copies the form into editor.trail before storing. It runs inside the try, so
                    // a failure here also ends in the failure message.
                    editor.saveTrailInfo()
                    // Route-planned trails get src 1 before saving. Other trails keep their src,
                    // which matters later because the upload path rejects src 0.
                    if (editor.isRoutePlan) {
                        editor.trail.src = 1
                    }
                    TrailStore.instance.saveTrail(editor.trail)
                    d_2.H(LogLevel.Success, StringResources.getString(R.string.trailSaveSuccessToast))
                    // Only reached if saving did not throw, so the screen closes only after a
                    // successful store.
                    editor.finishWithResult("local")
                } catch (e: Exception) {
                    d_2.H(LogLevel.Error, StringResources.getString(R.string.trailSaveFailToast))
                }
            }
            else -> { // 发布或更新
                if (editor.isTrailEdit) {
                    // 编辑模式下更新已发布的轨迹信息
                    val bind = editor.binding!! as TrailEditBinding
                    val title = bind.titleInput.text.toString()

                    // All four are required: a non-empty title, a rating and a scenery value other
                    // than 0, and at least one tag. Missing any one of them gives the same hint.
                    if (title.isEmpty() || editor.rating == 0 || editor.scenery == 0 || editor.selectedTags.isEmpty()) {
                        d_2.H(LogLevel.Info, StringResources.getString(R.string.trailPublishHint))
                    } else {
                        val user = CallbackExecutor.userInfo
                        if (user == null) {
                            d_2.H(LogLevel.Error, StringResources.getString(R.string.loginBeforePublish))
                        } else if (!editor.pendingSave) {
                            EventTracker.trackUserAction("EditTrail")
                            // 保存编辑后的信息
                            editor.saveTrailInfo()

                            // Set before the request goes out so repeated taps are dropped.
                            // TrailEditCallback action 3 resets it and hides the overlay when the
                            // update fails.
                            editor.pendingSave = true
                            ((editor.binding!! as TrailEditBinding).loadingOverlay.layout as LinearLayout).visibility = View.VISIBLE

                            // Values are read from editor.trail after saveTrailInfo, not from the
                            // inputs. The key "Difficult" carries trail.difficulty.
                            val params = mapOf(
                                "Id" to editor.trail.id,
                                "UserId" to user.id,
                                "OpenId" to user.openId,
                                "Title" to editor.trail.title,
                                "Description" to editor.trail.description,
                                "Type" to editor.trail.type,
                                "Rating" to editor.trail.rating,
                                "Difficult" to editor.trail.difficulty,
                                "Tags" to editor.trail.tags,
                                "Publish" to editor.trail.publish
                            )

                            val request = ApiRequests.createTrailRequest("update_trail", params)
                            val onSuccess = TagOrEditCallback(editor, 1)
                            val onError = TrailEditCallback(editor, 3)
                            // postForm takes the error handler first and the success handler
                            // second.
                            NetworkTasks.postForm(request, onError::invoke, onSuccess::invoke)
                        }
                    }
                } else {
                    // 上传新轨迹
                    EventTracker.trackUserAction("UploadTrail")
                    // New uploads need a recorded trail. Route plans and trails with src 0 fall
                    // through to the message in the outer else.
                    if (!editor.isRoutePlan && editor.trail.src != 0) {
                        // 至少需要一个带有时间戳的轨迹点
                        if (editor.trail.coordinates.isNotEmpty() && editor.trail.coordinates.any { it.timestamp > 0L }) {
                            val binding2 = editor.binding!! as TrailEditBinding
                            val title = binding2.titleInput.text.toString()
                            val description = binding2.descriptionInput.text.toString()
                            if (title.isEmpty() || editor.rating == 0 || editor.scenery == 0 || editor.selectedTags.isEmpty()) {
                                d_2.H(LogLevel.Info, StringResources.getString(R.string.trailPublishHint))
                                return
                            }

                            // The photo is read before the login and pendingSave checks. A null
                            // value means no cover part is added.
                            val photoBytes = editor.photo

                            val user = CallbackExecutor.userInfo
                            if (user == null) {
                                d_2.H(LogLevel.Error, StringResources.getString(R.string.loginBeforePublish))
                                return
                            }
                            // The flag is tested only after validation and login succeed, so a
                            // rejected tap never leaves it set or the overlay showing.
                            if (editor.pendingSave) {
                                return
                            }
                            editor.pendingSave = true
                            ((editor.binding!! as TrailEditBinding).loadingOverlay.layout as LinearLayout).visibility = View.VISIBLE

                            val trail = editor.trail

                            trail.title = title
                            trail.description = description
                            trail.rating = editor.rating
                            // The scenery choice is stored in the difficulty field, which the
                            // update path also sends as "Difficult".
                            trail.difficulty = editor.scenery

                            // Tags are converted by TrailDefaults.toStoredTags and copied into a
                            // new ArrayList, replacing the trail's previous list.
                            trail.tags = ArrayList(TrailDefaults.toStoredTags(editor.selectedTags.toList()))

                            // 确保用户信息正确设置
                            trail.userId = user.id
                            trail.user = user.name
                            trail.icon = user.icon
                            trail.openId = user.openId

                            // The computed avgSpeedKmh and avgPaceSecPerKm overwrite the stored
                            // averages first, so the rounding below applies to the computed
                            // values.
                            trail.avgSpeed = trail.avgSpeedKmh
                            trail.avgPace = trail.avgPaceSecPerKm

                            // 精度控制
                            trail.distance = NumberUtils.roundTo(trail.distance, 2)
                            trail.avgSpeed = NumberUtils.roundTo(trail.avgSpeed, 3)
                            trail.maxSpeed = NumberUtils.roundTo(trail.maxSpeed, 3)
                            trail.avgPace = NumberUtils.roundTo(trail.avgPace, 3)
                            trail.maxElevation = NumberUtils.roundTo(trail.maxElevation, 2)
                            trail.minElevation = NumberUtils.roundTo(trail.minElevation, 2)
                            trail.elevationGain = NumberUtils.roundTo(trail.elevationGain, 2)
                            trail.elevationLoss = NumberUtils.roundTo(trail.elevationLoss, 2)
                            trail.calories = NumberUtils.roundTo(trail.calories, 3)

                            // 计算起始点和结束点的GPS坐标
                            val firstPoint = trail.coordinates.firstOrNull()
                            if (firstPoint != null) {
                                // Stored as [longitude, latitude], the GeoJSON order. The list was
                                // checked as non-empty above, so both ends exist on this path.
                                trail.startGps = arrayListOf(firstPoint.longitude, firstPoint.latitude)
                            }
                            val lastPoint = trail.coordinates.lastOrNull()
                            if (lastPoint != null) {
                                trail.endGps = arrayListOf(lastPoint.longitude, lastPoint.latitude)
                            }

                            // 准备上传数据
                            val onSuccessCallback = TrailEditCallback(editor, 4)
                            // Action 4 posts handleUploadSuccess and action 0 posts
                            // handleUploadError to the main looper. Both are given to FormBuilder
                            // together with MultiActionHandler 4.
                            val onErrorCallback = TrailEditCallback(editor, 0)

                            val onUploadComplete = MultiActionHandler(4, editor, user)
                            val httpClient = editor.httpClient

                            try {
                                // ignoreUnknownKeys and isLenient affect parsing, so for these
                                // encode calls only encodeDefaults changes the output: fields
                                // still at their defaults are written too.
                                val json = Json {
                                    encodeDefaults = true // 确保默认值被编码
                                    ignoreUnknownKeys = true
                                    isLenient = true
                                }

                                // Both track files pair cordSys with a list copied by
                                // toMutableList, so the Track and RawGpsTrack objects do not share
                                // the trail's lists.
                                val jsonBytes = json.encodeToString(Track.serializer(), Track(trail.cordSys, trail.coordinates.toMutableList())).toByteArray(
                                    Charsets.UTF_8
                                )
                                val rawGpsTrackJson = json.encodeToString(RawGpsTrack.serializer(), RawGpsTrack(trail.cordSys, trail.srcCoordinates.toMutableList())).toByteArray(Charsets.UTF_8)

                                // 创建不包含轨迹和原始轨迹数据的Trail JSON
                                val jsonWithoutTracks = trail.coordinates.let { originalTrackPoints ->
                                    trail.srcCoordinates.let { originalSrcTrackPoints ->
                                        try {
                                            // The lists are emptied only for this one encode. The
                                            // finally block restores them even if encoding throws,
                                            // so the trail keeps its points afterwards.
                                            trail.coordinates = ArrayList()
                                            trail.srcCoordinates = ArrayList()
                                            json.encodeToString(Trail.serializer(), trail)
                                        } finally {
                                            trail.coordinates = originalTrackPoints
                                            trail.srcCoordinates = originalSrcTrackPoints
                                        }
                                    }
                                }

                                val formBuilder = MultipartBody.Builder()
                                formBuilder.setType(MultipartBody.FORM)
                                // Without a photo, the CoverData part is simply left out.
                                if (photoBytes != null) {
                                    formBuilder.addFormDataPart(
                                        "CoverData",
                                        "image.jpg",
                                        photoBytes.toRequestBody(
                                            "image/jpeg".toMediaType()
                                        )
                                    )
                                }
                                // 轨迹数据gzip压缩
                                try {
                                    // If compression fails, onErrorCallback posts
                                    // handleUploadError and the method returns before any request
                                    // is built or sent.
                                    formBuilder.addFormDataPart(
                                        "TrackData",
                                        "Track.json.gz",
                                        TrailEditFragment.gzipCompress(jsonBytes)!!.toRequestBody(
                                            "application/gzip".toMediaType()
                                        )
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    onErrorCallback("Track data compression failed: ${e.message}")
                                    return
                                }
                                // 原始轨迹数据gzip压缩
                                try {
                                    formBuilder.addFormDataPart(
                                        "SrcTrackData",
                                        "SrcTrack.json.gz",
                                        TrailEditFragment.gzipCompress(rawGpsTrackJson)!!.toRequestBody(
                                            "application/gzip".toMediaType()
                                        )
                                    )
                                } catch (e: Exception) {
                                    onErrorCallback("SrcTrack data compression failed: ${e.message}")
                                    return
                                }
                                // The result of d_2.v() is encrypted below and sent as the "extra"
                                // field.
                                val deviceInfo = d_2.v()
                                val data = try {
                                    CipherHelper.encrypt(jsonWithoutTracks)
                                } catch (ignore: Exception) {
                                    ""
                                }
                                val extra = try {
                                    CipherHelper.encrypt(deviceInfo)
                                } catch (ignore: Exception) {
                                    ""
                                }
                                // Alongside the file parts, the form carries act "create_trail"
                                // plus the encrypted summary as "data" and the encrypted d_2.v()
                                // value as "extra".
                                formBuilder.addFormDataPart("act", "create_trail")
                                formBuilder.addFormDataPart("data", data)
                                formBuilder.addFormDataPart("extra", extra)
                                val form = formBuilder.build()

                                val requestBuilder = Request.Builder()
                                requestBuilder.url(ApiRequests.trailUrl)
                                requestBuilder.post(form)
                                val request = requestBuilder.build()
                                // enqueue sends the call asynchronously, and OkHttp runs its
                                // callbacks on background threads. TrailEditCallback actions 0 and
                                // 4 post to the main looper before they reach the editor.
                                httpClient.newCall(request).enqueue(FormBuilder(onUploadComplete, onErrorCallback, onSuccessCallback, 1))
                            } catch (e: Exception) {
                                println("Trail 上传失败: ${e.message}")
                                onErrorCallback(e.message ?: "Unknown error")
                            }
                            return
                        }
                        // Reached when no coordinate has a timestamp above 0.
                        d_2.H(LogLevel.Info, StringResources.getString(2131755439))
                    } else {
                        // Reached for route plans and for trails whose src is 0.
                        d_2.H(LogLevel.Info, StringResources.getString(2131755427))
                    }
                }
            }
        }
    }
}
