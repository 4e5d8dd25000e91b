/*
 * Two-argument callback bound to a TrailDetailFragment, with the action code choosing what the
 * arguments mean. Code 0 receives a running flag and a progress value and forwards them to the
 * view. Codes 1 and 2 read result bundles and refresh the fragment after a delete or a save. Codes
 * 3 and 4 parse server responses for a refresh and a delete. Any other code treats p2 as a clicked
 * photo index and opens a photo viewer. Only code 0 reads p1, and each branch casts p2 to the type
 * it expects.
 */
package app.trail

import android.os.Bundle
import android.view.View
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import com.bumptech.glide.e_2
import com.velvefen.hikely.MyApplication
import app.common.AppUtils
import app.res.StringResources
import databinding.TrailDetailBinding
import app.cronet.ipc.ListUtils
import app.map2.LogLevel

class EventCallback(
    val owner: TrailDetailFragment,
    val action: Int
) : (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {
        val fragment = owner
        when (action) {
            0 -> {
                val isRunning = p1 as Boolean
                val progress = p2 as Long
                val binding = fragment.binding
                // Posting to the root view runs the update on the UI thread. The null check skips
                // it once the view binding is gone.
                if (binding != null) {
                    (binding as TrailDetailBinding).root.post(ProgressRunnable(isRunning, fragment, progress))
                }
            }
            1 -> {
                val args = p2 as Bundle
                // The "" default makes a missing key compare false against "delete" rather than
                // leaving a null.
                val actionTypeFetch = args.getString("act_type", "")
                val trailId = args.getString("trail_id")
                if (actionTypeFetch == "delete" && trailId != null) {
                    // A delete that carries a trail id runs FragmentRunnable(fragment, 1) on the
                    // application handler 200 ms later.
                    MyApplication.handler.postDelayed(FragmentRunnable(fragment, 1), 200L)
                }
                if (args.getString("save_type") == "remote_track") {
                    // needsRefresh is set before resetTrailData and reload, so the reload sees the
                    // refresh flag.
                    fragment.needsRefresh = true
                    fragment.resetTrailData()
                    fragment.reload()
                }
            }
            2 -> {
                val args = p2 as Bundle
                val actionTypeFetch = args.getString("save_type")
                // Same refresh sequence as the remote_track case in code 1, triggered here by a
                // remote_edit save.
                if (actionTypeFetch == "remote_edit") {
                    fragment.needsRefresh = true
                    fragment.resetTrailData()
                    fragment.reload()
                }
            }
            3 -> {
                val resp = p2 as String
                val remote = c_2.M(resp)
                // Only retCode 200 counts as success. A null parse result or any other code falls
                // to the error branch.
                if (remote != null && remote.retCode == 200) {
                    AppUtils.notifyTrailsChanged()
                    // The reload is skipped if the view has been destroyed, though the
                    // trails-changed notice is still sent.
                    if (fragment.binding != null) {
                        fragment.needsRefresh = true
                        fragment.reload()
                    }
                } else {
                    // On failure the loading indicator is hidden and the server's message is
                    // logged as an error. If the response could not be parsed, a string resource
                    // is used instead.
                    fragment.showLoading(false)
                    d_2.H(
                        LogLevel.Error,
                        if (remote != null) remote.message else StringResources.getString(2131755113)
                    )
                }
            }
            4 -> {
                val resp = p2 as String
                // This view is hidden before the response is checked, so it is hidden on both
                // success and failure.
                fragment.binding?.root?.findViewById<View?>(2131231589)?.visibility = View.GONE
                val remote = c_2.M(resp)
                if (remote != null && remote.retCode == 200) {
                    AppUtils.notifyTrailsChanged()
                    // On success the screen is closed through ListUtils, but only while the
                    // fragment is still attached to an activity.
                    fragment.activity?.let { ListUtils.closeScreen(it, false) }
                } else {
                    d_2.H(LogLevel.Error, if (remote != null) remote.message else "Delete failed")
                }
            }
            else -> {
                val clickedIndex = p2 as Int
                // The tag check stops a second viewer from opening while one is already showing.
                if (fragment.childFragmentManager.findFragmentByTag("TrackPhotoViewerDialog") == null) {
                    val t = fragment.currentTrail
                    if (t != null) {
                        // Remote trails keep their photo urls in one string, local ones as paths
                        val parsedUrls = if (t.hasRemotePhotos()) {
                            e_2.r(t.photoUrlsJson()).filter { it.isNotEmpty() }
                        } else {
                            t.localPhotoPaths().filter { it.isNotEmpty() }
                        }
                        if (parsedUrls.isNotEmpty()) {
                            (fragment.binding!! as TrailDetailBinding).detailSheet.collapse()
                            // The list is known to be non-empty here, so the range is valid. An
                            // index of 5 with 3 photos becomes 2, and -1 becomes 0.
                            val idx = clickedIndex.coerceIn(0, parsedUrls.lastIndex)
                            val dialog = PhotoViewerFragment()
                            val bundle = Bundle()
                            bundle.putStringArrayList("photo_urls", ArrayList(parsedUrls))
                            bundle.putInt("initial_index", idx)
                            dialog.arguments = bundle
                            // The bottom sheet is collapsed before the viewer opens, and
                            // PhotoViewerCallback(fragment, 0) is called when the viewer is
                            // dismissed.
                            dialog.onDismissCallback = PhotoViewerCallback(fragment, 0)
                            dialog.show(fragment.childFragmentManager, "TrackPhotoViewerDialog")
                        }
                    }
                }
            }
        }
    }
}
