/*
 * Routes many single-method callbacks through one class: each override casts the generic target to
 * the type that callback needs and forwards the call to it, mostly to the receiver's own handler
 * or to a static helper. The int kind picks the target type for the callbacks that serve more than
 * one receiver: camera changes, failures, map loading errors and activity results. The largest
 * path is kind 17, where a screen-capture permission result starts a MediaRecorder that writes
 * through a MediaProjection virtual display, with every resource stored on the fragment so that
 * failures can undo it. Any other activity result is treated as a picked image Uri, which is
 * decoded, compressed to JPEG and handed to the picker's onPicked callback. The creator must pair
 * each kind with a target of the matching type, because a mismatch throws ClassCastException when
 * the callback fires.
 */
package app.capture

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import android.app.Activity
import android.content.ContentValues
import android.graphics.Bitmap
import android.hardware.display.DisplayManager
import android.media.MediaRecorder
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import app.map2.LogLevel
import camera.CameraOwner
import cancel.CancelHandler
import com.google.android.gms.tasks.OnCanceledListener
import com.bumptech.glide.d_2
import com.google.android.gms.common.k_2
import com.mapbox.bindgen.Expected
import com.mapbox.common.OfflineSwitchObserver
import com.mapbox.common.location.GetLocationCallback
import com.mapbox.common.location.GoogleDeviceLocationProvider
import com.mapbox.common.location.Location
import com.mapbox.common.module.MapboxHttpClient
import com.mapbox.common.movement.GoogleActivityRecognition
import com.mapbox.maps.CameraChangedCoalesced
import com.mapbox.maps.CameraChangedCoalescedCallback
import com.mapbox.maps.MapController
import com.mapbox.maps.MapLoadingError
import com.mapbox.maps.MapLoadingErrorDelegate
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.MapboxMapRecorder
import com.mapbox.maps.NativeObserver
import com.mapbox.maps.PlaybackFinished
import com.mapbox.maps.RenderFrameFinished
import com.mapbox.maps.RenderFrameFinishedCallback
import com.mapbox.maps.debugoptions.DebugOptionsController
import com.mapbox.maps.extension.style.types.PromoteId
import com.mapbox.maps.renderer.MapboxRenderer
import app.binding.Hiking3DBinding
import okhttp3.Call
import okhttp3.EventListener
import location.LocationReceiver
import app.location2.AppLogger
import mapcore.MapOwner
import app.model.PageInfo
import form.FormBuilder as PhotoPicker
import androidx.fragment.app.FragmentResultListener
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.gms.tasks.OnFailureListener
import toggle.ToggleCallback
import app.trail.Hiking3DFragment
import trail.PickerAdapter
import app.trail.ProjectionStopCallback
import app.trail.TrailDetailFragment as ReportFragment
import app.trail.TrailEditAction
import app.trail2.TrailDetailFragment as AddToListFragment
import app.trail2.PhotoExifInfo
import app.trail2.PickedPhoto
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * 通用回调转发类：按 kind 把各类回调转发给 target。
 */
class DispatchingCallback(
    val kind: Int,
    val target: Any?
) :
        EventListener.Factory, Expected.Transformer<Any?, Any?>, GetLocationCallback, OnFailureListener, CameraChangedCoalescedCallback, FragmentResultListener, OfflineSwitchObserver, MapLoadingErrorDelegate, PlaybackFinished, RenderFrameFinishedCallback, ActivityResultCallback<Any?>, OnCanceledListener, ToggleCallback, TabLayoutMediator.TabConfigurationStrategy {

    /**
     * Ignores kind and passes target, cast to a no-argument function, to MapboxMapRecorder.
     */
    override fun run() {
        MapboxMapRecorder.a(target as () -> Unit)
    }

    /**
     * kind chooses who receives a coalesced camera change: 6 gives a CameraOwner only the camera
     * state, 10 passes a MapOwner and the full event to MapController, and every other kind treats
     * target as a DebugOptionsController.
     */
    override fun run(cameraChangedCoalesced: CameraChangedCoalesced) {
        return when (kind) {
            6 ->
                (target as CameraOwner)
                .onCameraStateChanged(cameraChangedCoalesced.cameraState)
            10 -> MapController.a(target as MapOwner, cameraChangedCoalesced)
            else -> DebugOptionsController.a(
                 target as DebugOptionsController,
                cameraChangedCoalesced)
        }
    }

    /**
     * Forwards every finished render frame, whatever the kind, with target cast to MapboxRenderer.
     */
    override fun run(renderFrameFinished: RenderFrameFinished) {
        MapboxRenderer.c(target as MapboxRenderer, renderFrameFinished)
    }

    /**
     * A null location is dropped silently, so the LocationReceiver only ever sees a real fix.
     */
    override fun run(location: Location?) {
        if(location != null){
            (target as LocationReceiver).onLocation(location)
        }
    }
    override fun onCanceled() {
        (target as CancelHandler).handleCancel()
    }
    /**
     * Only switching on acts, and switching off is ignored. With a trail loaded, it shows the
     * AddToListFragment dialog, built from a mutable copy of what k_2.o returns for the trail's
     * sid. The same set instance goes to both the dialog and TrailEditAction, so each sees the
     * other's changes. If no trail is loaded, nothing is shown.
     */
    override fun onToggle(toggled: Boolean) {
        if(toggled){
            val eval = target as ReportFragment
            val trail = eval.trail
            if (trail != null) {
                val set = k_2.o(trail.getSid()).toMutableSet()
                AddToListFragment(set,TrailEditAction(set,trail,eval,0)).show(eval.requireActivity().supportFragmentManager, "AddToListFragment")
            }
        }
    }


    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // position indexes straight into the target list, so the list must hold a PageInfo
        // at every tab position or the call throws.
        tab.setText(((target as List<*>)[position] as PageInfo).title)
    }

    /**
     * Every call gets the same EventListener, the target itself, rather than a new listener per
     * call.
     */
    override fun create(call: Call): EventListener {
        return (target as EventListener)
    }

    /**
     * requestKey is not checked. Only a bundle whose "save_type" is exactly "local" sets
     * savedLocally to true; a missing key or any other value leaves the adapter unchanged, and
     * nothing here ever sets it back to false.
     */
    override fun onFragmentResult(requestKey: String, bundle: Bundle) {
        if(bundle.getString("save_type") != "local"){
            return
        }
        (target as PickerAdapter).savedLocally = true
    }
    /**
     * Kind 7 sends the failure to a GoogleDeviceLocationProvider target; any other kind expects
     * target to be a String and passes it with the exception to GoogleActivityRecognition.
     */
    override fun onFailure(e: Exception) {
        when (kind) {
            7 ->
                GoogleDeviceLocationProvider.i(target as GoogleDeviceLocationProvider, e)
            else->
                GoogleActivityRecognition.Companion.a(target as String, e)
        }
    }
    /**
     * Kind 17 handles the screen-capture result and always returns; every other kind falls through
     * to the image-Uri handling below.
     */
    override fun onActivityResult(value: Any?) {
        when(kind){
            17 ->{
                value as ActivityResult
                val eval = target as Hiking3DFragment
                // A refused or cancelled capture request, meaning any code other than RESULT_OK,
                // only resets the recording state.
                if(
                    value.resultCode != Activity.RESULT_OK
                )
                {
                    eval.resetRecording()
                    return
                }
                val data = value.data
                // The Intent is needed later by getMediaProjection, and a detached host or cleared
                // binding leaves no view to update, so the code stops here before it allocates
                // anything.
                if (data == null || !eval.isHostAttached() || eval.binding == null) {
                    eval.resetRecording()
                    return
                }
                // Order matters: the recorder is prepared before the projection because
                // createVirtualDisplay draws into recorder.surface, which is valid only after
                // prepare(), and start() runs only once the virtual display exists.
                try {
                    // ── 1. 读取屏幕尺寸 ──────────────────────────────────────
                    val metrics = eval.requireHostResources().displayMetrics
                    // Captures at full screen size. For example, 1080×2400 at 440 dpi gives a
                    // 1080×2400 video and a virtual display of the same size and density.
                    val width = metrics.widthPixels
                    val height = metrics.heightPixels
                    val screenDensity = metrics.densityDpi

                    // ── 2. 确定输出文件路径 ──────────────────────────────────
                    val fileName = "Hikely_3D_${System.currentTimeMillis()}.mp4"

                    // ── 3. 配置 MediaRecorder ────────────────────────────────
                    val recorder = MediaRecorder().apply {
                        // MediaRecorder requires the source before the output format, and the
                        // format before the encoder, size, rate and bit rate, so these setters
                        // must keep this order.
                        setVideoSource(MediaRecorder.VideoSource.SURFACE)
                        setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                        setVideoEncoder(MediaRecorder.VideoEncoder.H264)
                        setVideoSize(width, height)
                        setVideoFrameRate(30)
                        // 6 × 1,000,000 is 6,000,000 bits per second, about 200,000 bits per frame
                        // at 30 fps.
                        setVideoEncodingBitRate((6 * 1_000_000))

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // Android 10+：使用 MediaStore 写入公共目录
                            val values = ContentValues().apply {
                                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                                put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
                                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES)
                                // IS_PENDING set to 1 keeps the new row hidden from other apps
                                // while the file is still being written.
                                put(MediaStore.MediaColumns.IS_PENDING, 1)
                            }
                            val resolver = eval.requireHostContext().contentResolver
                            // A null insert or file descriptor throws into the catch below. The
                            // uri and descriptor are stored on the fragment so that code outside
                            // this block, such as the catch, can close and clear them.
                            val uri = resolver.insert(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values
                            ) ?: throw IllegalStateException("MediaStore insert failed")
                            eval.recordingUri = uri

                            val pfd = resolver.openFileDescriptor(uri, "w")
                                ?: throw IllegalStateException("openFileDescriptor failed")
                            eval.recordingFd = pfd
                            setOutputFile(pfd.fileDescriptor)
                        } else {
                            // Android 9 及以下：写入应用私有外部目录
                            val dir = eval.requireHostContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES)
                                ?: throw IllegalStateException("getExternalFilesDir failed")
                            dir.mkdirs()
                            val file = File(dir, fileName)
                            // Below Android 10 the output goes by path into the app's own external
                            // Movies folder, and no uri or descriptor is stored, so the catch has
                            // nothing extra to close for it.
                            setOutputFile(file.absolutePath)
                        }

                        prepare()
                    }
                    // Stored as soon as it is prepared, so the catch can release it if a later
                    // step throws.
                    eval.mediaRecorder = recorder

                    // The capture runs under the foreground screen-record service
                    eval.startScreenService()
                    // ── 4. 通过 resultData 拿到 MediaProjection ──────────────
                    val mpManager = eval.projectionManager.value as MediaProjectionManager
                    // resultCode and data must be the exact pair from this permission result; a
                    // null projection throws into the catch.
                    val projection = mpManager.getMediaProjection(value.resultCode, data)
                        ?: throw IllegalStateException("MediaProjection permission result was invalid")
                    eval.mediaProjection = projection

                    // Passing mainHandler makes ProjectionStopCallback run on the main thread when
                    // the projection ends.
                    projection.registerCallback(
                        ProjectionStopCallback(eval),
                        eval.mainHandler)

                    // ── 5. 创建 VirtualDisplay 并绑定 Surface ────────────────
                    eval.virtualDisplay = projection.createVirtualDisplay(
                        "HikelyScreenRecord", width, height, screenDensity,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        recorder.surface, null, null
                    )

                    // ── 6. 开始录制 ──────────────────────────────────────────
                    recorder.start()
                    // Set only after start() returns, so a failed start leaves isRecording false.
                    eval.isRecording = true

                    eval.updateRecordingUi()
                    val startedMsg = "Recording started: $fileName"
                    // Logging happens only when AppLogger is enabled and has a log file.
                    // useAndroidLog sends the message to logcat instead of writing it to the file
                    // at level 3, the same value as Log.DEBUG.
                    if (AppLogger.enabled) {
                        val logger = AppLogger.logFile
                        if (logger != null && !startedMsg.isBlank() && !"Hiking3DFragment".isBlank()) {
                            if (logger.useAndroidLog) {
                                Log.d("Hiking3DFragment", startedMsg)
                            } else {
                                logger.writeLog(3, "Hiking3DFragment", startedMsg)
                            }
                        }
                    }

                    // ── 7. 初始化时间与 UI ───────────────────────────────────
                    eval.recordingSeconds = 0.0
                    (eval.binding!! as Hiking3DBinding).recordButton.visibility = View.GONE
                    // recordingSeconds is reset to 0.0 and the record button is hidden just
                    // before, so the timer counts from zero while the button is out of view.
                    eval.startTimer()
                } catch (e: Exception) {
                    // Releases the recorder, virtual display, projection and descriptor that were
                    // set up, and nulls each field so later code sees nothing left to release.
                    // Then it clears isRecording and resets the recording state, as the early
                    // exits above do.
                    val failedMsg = "doStartRecording failed: $e"
                    if (AppLogger.enabled) {
                        AppLogger.logFile?.logError("Hiking3DFragment", failedMsg)
                    }
                    try {
                        eval.mediaRecorder?.release()
                    } catch (ignored: Exception) {}
                    eval.mediaRecorder = null
                    eval.virtualDisplay?.release()
                    eval.virtualDisplay = null
                    eval.mediaProjection?.stop()
                    eval.mediaProjection = null
                    eval.recordingFd?.close()
                    eval.recordingFd = null
                    eval.recordingUri = null
                    eval.isRecording = false
                    eval.resetRecording()
                }
                return
            }
        }
        // A null Uri, as when the picker is dismissed, returns with nothing picked; a value that
        // is not a Uri throws.
        val uri = value as Uri? ?: return

        val eval = target as PhotoPicker
        // Any exception while decoding or compressing is logged and turned into null, so onPicked
        // is not called for that image.
        val result = try {
            val resolver = (eval.host as Fragment).requireContext().contentResolver
            val bitmap = PhotoPicker.decodeBitmap(resolver, uri)
            if (bitmap != null) {
                val baos = ByteArrayOutputStream()
                // Re-encodes as JPEG at quality 70, so the bytes are a new JPEG whatever the
                // source format, while the bitmap passed on stays at full quality.
                bitmap.compress(
                    Bitmap.CompressFormat.JPEG,  // 格式
                    70,  // 质量 (0-100)
                    baos
                )
                // No EXIF data is read here: all five PhotoExifInfo fields are null.
                PickedPhoto(bitmap,
                    baos.toByteArray(),
                    PhotoExifInfo(null,null,null,null,null),
                    ""
                )
            } else {
                null
            }
        }catch (e:Exception){
            d_2.H(LogLevel.Error, "处理图片失败: ${e.message}")
            null
        }
        // onPicked is nullable, so if it is unset the result is discarded; it receives the bitmap,
        // bytes and exif, but not the last field.
        result?.apply {
            eval.onPicked?.invoke(bitmap, bytes, exif)
        }
    }

    /**
     * value must be a String or the cast throws; the result of PromoteId.a is returned as it is.
     */
    override fun invoke(value: Any?): Any? {
       return PromoteId.a(target as PromoteId, value as String)
    }

    /**
     * Kind 11 sends the error with a NativeObserver target; every other kind treats target as the
     * MapboxMap itself.
     */
    override fun sendMapLoadingError(error: MapLoadingError) {
        when(kind){
            11->MapboxMap.s(target as NativeObserver, error)
            else->
                MapboxMap.v(target as MapboxMap, error)
        }
    }

    /**
     * Every change in offline-switch status goes to the MapboxHttpClient target, whatever the
     * kind.
     */
    override fun statusChanged(status: Boolean) {
        MapboxHttpClient.a(target as MapboxHttpClient, status)
    }
}
