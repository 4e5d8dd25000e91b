/*
 * Runs one of seven trail actions picked by the kind code once a permission answer arrives, and
 * does nothing in any branch when the answer is a denial. Kind 0 imports device photos inside the
 * trail's time window and needs its own media permissions, requested through the fragment's
 * launcherState. The other kinds open the editor, start an offline download, share, confirm
 * through a dialog, pick a cover, or post a remote delete. Network results return through
 * EditTrackCallback and ErrorCallback on the same fragment.
 */
package app.trail

import app.update.DialogClickAction
import android.os.Build
import android.view.View
import app.boundary.ApiRequests
import app.boundary.CallbackExecutor
import app.boundary.EventTracker
import app.boundary.OfflineTrailManager
import app.boundary.PermissionCallback
import gallery.TrailPhotoLoader
import androidx.core.content.ContextCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.model.Trail
import app.location2.NetworkTasks
import app.cronet.ipc.ListUtils

class TrailActionCallback(
    private val kind: Int,
    private val trail: Trail,
    private val fragment: TrailDetailFragment
) : PermissionCallback {
    /**
     * Without a kind the callback takes the photo-import branch, kind 0.
     */
    constructor(trail: Trail, fragment: TrailDetailFragment) : this(0, trail, fragment)

    override fun onResult(granted: Boolean) {
        val selfTrail = trail
        val selfFragment = fragment
        when (kind) {
            0 -> {
                if (granted) {
                    // Local ids of the trail's points, skipping null and empty ones, so the loader
                    // and launcher state can tell which photos are already attached; a trail with
                    // no points gives an empty set.
                    val existingIds = (selfTrail.points ?: emptyList())
                        .mapNotNull { photo -> photo.localId?.takeIf { it.isNotEmpty() } }
                        .toSet()
                    val helper = selfFragment.launcherState
                    val startTime = selfTrail.startTime
                    val endTime = selfTrail.endTime
                    // The launcher state is wired before anything is launched, so a result
                    // arriving after the permission request still finds the pick handler and the
                    // known keys.
                    val action = TrailDetailAction(2, selfTrail, selfFragment)
                    helper.onPhotosPicked = action
                    helper.knownKeys = existingIds
                    val loader = TrailPhotoLoader(startTime, endTime, existingIds, helper)
                    val sdk = Build.VERSION.SDK_INT
                    // From level 33 storage access is split into media permissions, and 34 adds
                    // the partial-selection one; every level from 29 also asks for
                    // ACCESS_MEDIA_LOCATION, which reading location from photos needs.
                    val permissions = if (sdk >= 34) {
                        arrayOf(
                            "android.permission.READ_MEDIA_IMAGES",
                            "android.permission.READ_MEDIA_VISUAL_USER_SELECTED",
                            "android.permission.ACCESS_MEDIA_LOCATION"
                        )
                    } else if (sdk >= 33) {
                        arrayOf(
                            "android.permission.READ_MEDIA_IMAGES",
                            "android.permission.ACCESS_MEDIA_LOCATION"
                        )
                    } else if (sdk >= 29) {
                        arrayOf(
                            "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.ACCESS_MEDIA_LOCATION"
                        )
                    } else {
                        arrayOf("android.permission.READ_EXTERNAL_STORAGE")
                    }
                    // A checkSelfPermission result of 0 is PERMISSION_GRANTED, so each entry is
                    // true only for a permission already held.
                    val grants = permissions.associateWith { permission ->
                        ContextCompat.checkSelfPermission((helper.host as TrailDetailFragment).requireContext(), permission) == 0
                    }
                    // Ask for the missing permissions first; the loader runs once they are granted
                    if (!grants.values.all { it }) {
                        helper.onPermissionResult = loader::invoke
                        helper.launcher!!.launch(permissions)
                        return
                    }
                    // Every permission is already held, so the loader runs at once.
                    loader.invoke()
                }
            }

            1 -> {
                if (granted) {
                    ListUtils.openTrailEditor(selfFragment.requireActivity(), selfTrail, "TrailEdit")
                }
            }

            2 -> {
                if (granted) {
                    // Tracking is skipped for device-only trails and trails with no id, but the
                    // download starts either way.
                    if (!selfTrail.isLocalOnly() && selfTrail.id.isNotEmpty()) {
                        EventTracker.trackTrailAction(
                            selfTrail.id,
                            CallbackExecutor.getUserId(),
                            selfFragment.eventSource,
                            selfFragment.eventCategory,
                            selfFragment.eventLabel
                        )
                    }
                    OfflineTrailManager.startDownload(OfflineTrailManager.getInstance(), selfTrail, EditTrackCallback(selfFragment, 3)::invoke)
                    // The overlay is shown and both bars hidden right after the download is
                    // started; its result goes to EditTrackCallback kind 3.
                    selfFragment.binding!!.progressOverlay.visibility = View.VISIBLE
                    selfFragment.binding!!.actionLayout.visibility = View.GONE
                    selfFragment.binding!!.bottomLayout.visibility = View.GONE
                }
            }

            3 -> {
                if (granted) {
                    ListUtils.shareTrail(selfFragment.requireActivity(), selfTrail)
                }
            }

            4 -> {
                if (granted) {
                    MaterialAlertDialogBuilder(selfFragment.requireActivity()).apply {
                        setTitle(2131755035)
                        setMessage(2131755088)
                        // Only the positive button acts, through DialogClickAction kind 3; the
                        // negative button has no listener and just closes the dialog.
                        setPositiveButton(2131755060, DialogClickAction(3, selfTrail, selfFragment))
                        setNegativeButton(2131755055, null)
                    }.show()
                }
            }

            5 -> {
                if (granted) {
                    selfFragment.helper.pick(TrailCoverUploadCallback(selfTrail, selfFragment))
                }
            }

            else -> {
                if (granted) {
                    // When userInfo is null nothing happens, not even the tracking event.
                    CallbackExecutor.userInfo?.let { user ->
                        EventTracker.trackUserAction("DeleteRemoteTrail")
                        selfFragment.binding!!.root.findViewById<View>(2131231589)?.visibility = View.VISIBLE
                        // The request carries the trail id plus the user's id and openId; success
                        // goes to EditTrackCallback kind 5 and failure to ErrorCallback kind 4.
                        val request = ApiRequests.createTrailRequest(
                            "delete_trail",
                            mapOf(
                                "Id" to selfTrail.id,
                                "UserId" to user.id,
                                "OpenId" to user.openId
                            )
                        )
                        NetworkTasks.postForm(
                            request,
                            EditTrackCallback(selfFragment, 5)::invoke,
                            ErrorCallback(selfFragment, 4)
                        )
                    }
                }
            }
        }
    }
}
