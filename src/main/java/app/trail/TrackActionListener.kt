/*
 * A click handler for the track-editing screen, where the action number given at construction
 * picks the behaviour: delete, insert, go back, upload, undo, or edit for any other value. Every
 * branch except going back reads its state through the fragment's viewModel. Delete, insert and
 * edit each need a selected index and a uiState flag, then send the index and an operation code to
 * dispatch. Upload sets locked and publishes state before any work starts, and clears it again
 * only when building or enqueueing the request throws. Undo does nothing while locked.
 */
package app.trail

import android.view.View
import app.R
import app.res.StringResources
import app.callbacks.Encoding
import app.nav.ActivityNavigator
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import app.boundary.ApiRequests
import app.boundary.CallbackExecutor
import app.model.Track
import app.model.Trail
import adapter.CompositeCallback
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

/**
 * action is fixed for the listener's lifetime. Values 0 to 4 have their own branches, and every
 * other value falls to the edit branch.
 */
class TrackActionListener(val fragment: EditTrackFragment, val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                val vm = fragment.viewModel
                val i = vm.selectedIndex
                // Both a selection and canDelete are needed; a null selectedIndex makes the click
                // do nothing.
                if (i != null && vm.uiState().canDelete) {
                    vm.dispatch(Pair(i, 1))
                }
            }

            1 -> {
                val vm = fragment.viewModel
                val i = vm.selectedIndex
                if (i != null && vm.uiState().canInsert) {
                    vm.dispatch(Pair(i, 3))
                }
            }

            2 -> {
                ActivityNavigator.goBack(fragment.requireActivity(), false)
            }

            3 -> {
                val vm = fragment.viewModel
                if (vm.uiState().canUpload) {
                    val trail = vm.trail
                    // A trail without an id goes to uploadNewTrail on the IO dispatcher. A trail
                    // with an id is posted from this method and needs a logged-in user.
                    if (trail.hasNoId()) {
                        vm.locked = true
                        vm.publishState()
                        vm.viewModelScope.launch(Dispatchers.IO) {
                            vm.uploadNewTrail()
                        }
                    } else {
                        val user = CallbackExecutor.userInfo
                        if (user == null) {
                            // Without user info only the error message is posted; locked is not
                            // touched because it was never set on this path.
                            vm.mutableSelection.setValue(StringResources.getString(R.string.error_not_logged_in))
                        } else {
                            vm.locked = true
                            vm.publishState()
                            try {
                                // The user fields and cleared coordinate lists are set on the
                                // result of copyTrail, not on vm.trail itself.
                                val uploadTrail = vm.copyTrail(trail)
                                uploadTrail.userId = user.id
                                uploadTrail.openId = user.openId
                                // The name and icon are replaced only when non-empty, so blank
                                // profile values keep the trail's existing ones.
                                if (user.name.isNotEmpty()) uploadTrail.user = user.name
                                if (user.icon.isNotEmpty()) uploadTrail.icon = user.icon
                                // The coordinates are serialized here, before the lists are
                                // cleared below. Swapping the order would send an empty track.
                                val trackBytes = vm.json.encodeToString(
                                    Track.serializer(),
                                    Track(uploadTrail.cordSys, uploadTrail.coordinates.toMutableList()),
                                ).toByteArray(Charsets.UTF_8)
                                // Coordinates travel in the gzip part, not in the trail data
                                uploadTrail.coordinates = ArrayList()
                                uploadTrail.srcCoordinates = ArrayList()
                                val trailJson = vm.json.encodeToString(Trail.serializer(), uploadTrail)
                                val trailData = try {
                                    Encoding.encode(trailJson)
                                } catch (e: Exception) {
                                    ""
                                }
                                val deviceInfo = com.bumptech.glide.d_2.v()
                                val extra = try {
                                    Encoding.encode(deviceInfo)
                                } catch (e: Exception) {
                                    ""
                                }
                                // The form holds four parts: the gzipped track file, then act,
                                // data and extra.
                                val body = MultipartBody.Builder().apply {
                                    setType(MultipartBody.FORM)
                                    addFormDataPart(
                                        "TrackData",
                                        "Track.json.gz",
                                        ByteArrayOutputStream().let { output ->
                                            GZIPOutputStream(output).use {
                                                it.write(trackBytes)
                                            }
                                            // toByteArray runs after the use block has closed the
                                            // GZIPOutputStream, which is what writes the gzip
                                            // trailer. Reading it inside the block would give a
                                            // truncated archive.
                                            output.toByteArray().toRequestBody(
                                                "application/gzip".toMediaType(),
                                            )
                                        },
                                    )
                                    addFormDataPart("act", "update_track")
                                    addFormDataPart("data", trailData)
                                    addFormDataPart("extra", extra)
                                }.build()
                                val request = Request.Builder().apply {
                                        url(ApiRequests.trailUrl)
                                        post(body)
                                    }.build()
                                // enqueue returns at once and the response goes to
                                // CompositeCallback, so failures after this point never reach the
                                // catch below.
                                vm.store.newCall(
                                    request,
                                ).enqueue(CompositeCallback(7, vm))
                            } catch (e: Exception) {
                                // This catch only sees errors thrown while building or enqueueing.
                                // It unlocks, publishes, and shows the exception message, or the
                                // upload-failed string when the message is null.
                                vm.locked = false
                                vm.publishState()
                                vm.mutableSelection.setValue(e.localizedMessage ?: StringResources.getString(R.string.error_upload_failed))
                            }
                        }
                    }
                }
            }

            4 -> {
                val vm = fragment.viewModel
                if (!vm.locked) {
                    // The latest snapshot is popped; with an empty history the click returns
                    // without publishing.
                    val snapshot = vm.history.removeLastOrNull() ?: return
                    vm.trail.coordinates = snapshot.coordinates.toList()
                    vm.recalculateStats()
                    // The old selection is kept only if it is still inside the restored list, so
                    // index 7 with 5 restored points becomes null.
                    vm.selectedIndex = snapshot.selectedIndex?.takeIf { it in vm.trail.coordinates.indices }
                    vm.revision++
                    vm.publishState()
                }
            }

            else -> {
                val vm = fragment.viewModel
                val i = vm.selectedIndex
                // This branch also covers negative and out-of-range action values, always sending
                // operation code 2.
                if (i != null && vm.uiState().canEdit) {
                    vm.dispatch(Pair(i, 2))
                }
            }
        }
    }
}
