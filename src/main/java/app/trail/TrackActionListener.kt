package app.trail

import android.view.View
import app.R
import app.res.StringResources
import app.callbacks.Encoding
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

class TrackActionListener(val fragment: EditTrackFragment, val action: Int) :
    View.OnClickListener {
    /**
     * Each branch rechecks the matching ui flag, so a click that arrives after the state changed
     * does nothing.
     */
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                val vm = fragment.viewModel
                val i = vm.selectedIndex
                if (i != null && vm.uiState().canDelete) {
                    vm.dispatch(F3.o_2(i, 1))
                }
            }

            1 -> {
                val vm = fragment.viewModel
                val i = vm.selectedIndex
                if (i != null && vm.uiState().canInsert) {
                    vm.dispatch(F3.o_2(i, 3))
                }
            }

            2 -> {
                A1.f_2.D(fragment.R(), false)
            }

            3 -> {
                val vm = fragment.viewModel
                if (vm.uiState().canUpload) {
                    val trail = vm.trail
                    if (trail.hasNoId()) {
                        // Locking before the background launch keeps a second tap, or an undo,
                        // from touching the trail while the upload runs; the state is published so
                        // the UI sees the lock at once.
                        vm.locked = true
                        vm.publishState()
                        vm.viewModelScope.launch(Dispatchers.IO) {
                            vm.uploadNewTrail()
                        }
                    } else {
                        val user = CallbackExecutor.currentUser
                        if (user == null) {
                            vm.mutableSelection.j(StringResources.getString(R.string.error_not_logged_in))
                        } else {
                            vm.locked = true
                            vm.publishState()
                            try {
                                // Works on a copy, so stamping user fields and clearing
                                // coordinates leaves the trail being edited unchanged.
                                val uploadTrail = vm.copyTrail(trail)
                                uploadTrail.userId = user.id
                                uploadTrail.openId = user.openId
                                // Empty name or icon keeps whatever value the copy already has.
                                if (user.name.isNotEmpty()) uploadTrail.user = user.name
                                if (user.icon.isNotEmpty()) uploadTrail.icon = user.icon
                                val trackBytes = vm.json.b(
                                    Track.serializer(),
                                    Track(uploadTrail.coordinates, uploadTrail.cordSys),
                                ).toByteArray(Charsets.UTF_8)
                                // Coordinates travel in the gzip part, not in the trail data
                                uploadTrail.coordinates = ArrayList()
                                uploadTrail.srcCoordinates = ArrayList()
                                val trailJson = vm.json.b(Trail.serializer(), uploadTrail)
                                // An encoding failure sends an empty data field instead of
                                // aborting the upload.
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
                                val body = s4.a_2(9).apply {
                                    r(z4.A_2.f)
                                    b(
                                        "TrackData",
                                        "Track.json.gz",
                                        ByteArrayOutputStream().let { output ->
                                            GZIPOutputStream(output).use {
                                                it.write(trackBytes)
                                            }
                                            z4.K.Companion.c(
                                                output.toByteArray(),
                                                com.bumptech.glide.f_2.n("application/gzip"),
                                            )
                                        },
                                    )
                                    a("act", "update_track")
                                    a("data", trailData)
                                    a("extra", extra)
                                }.c()
                                val request = z4.E_2(
                                    U4.c_2(11).apply {
                                        L(ApiRequests.trailUrl)
                                        B(body)
                                    }
                                )
                                D4.p_2(
                                    vm.store,
                                    request,
                                    false,
                                ).e(CompositeCallback(7, vm))
                            } catch (e: Exception) {
                                // Any failure while building or sending the request must release
                                // the lock and republish, otherwise the editor would stay locked
                                // with no upload in flight.
                                vm.locked = false
                                vm.publishState()
                                // Falls back to the generic upload error when the exception
                                // carries no message.
                                vm.mutableSelection.j(e.localizedMessage ?: StringResources.getString(R.string.error_upload_failed))
                            }
                        }
                    }
                }
            }

            4 -> {
                val vm = fragment.viewModel
                if (!vm.locked) {
                    // Undo does nothing while an upload holds the lock, and returns early when
                    // there is no snapshot.
                    val snapshot = F3.j_2.n0(vm.history) ?: return
                    vm.trail.coordinates = F3.j_2.v0(snapshot.coordinates)
                    vm.recalculateStats()
                    // A restored selection outside the restored coordinates is dropped to null,
                    // e.g. index 5 with only 3 points left.
                    vm.selectedIndex = snapshot.selectedIndex?.takeIf { it in vm.trail.coordinates.indices }
                    // Bumping the revision marks the restored trail as a new state for observers.
                    vm.revision++
                    vm.publishState()
                }
            }

            else -> {
                val vm = fragment.viewModel
                val i = vm.selectedIndex
                if (i != null && vm.uiState().canEdit) {
                    vm.dispatch(F3.o_2(i, 2))
                }
            }
        }
    }
}
