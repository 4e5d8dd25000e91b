/*
 * Counts the answers to a batch of add (kind 0) or delete (any other kind) requests for one trail.
 * On success it passes the action, tag and trail id to k_2.t, on failure it passes the info text
 * to d_2.K, and in both cases it then increments the shared counter.
 */
package app.map.search

import kotlin.jvm.internal.Ref

/**
 * counter is shared by every callback in the batch, so with total 3 only the third answer triggers
 * the refresh.
 */
class TrailSyncCallback(
    val tag: String,
    val trailId: String,
    val counter: Ref.IntRef,
    val total: Int,
    val kind: Int
) : (Boolean, String) -> Unit {
    override fun invoke(success: Boolean, info: String) {
        if (kind == 0) {
            if (success) {
                com.google.android.gms.common.k_2.t("add", tag, listOf(trailId))
            } else {
                com.bumptech.glide.d_2.K(info)
            }
            // Refresh the lists once every pending request has answered.
            if (++counter.element >= total) {
                // force is true, so the reload runs even though the lists are already loaded;
                // refreshTrails still returns early while another load is running.
                TrailListViewModel.instance.refreshTrails(true)
            }
        } else {
            if (success) {
                com.google.android.gms.common.k_2.t("delete", tag, listOf(trailId))
            } else {
                com.bumptech.glide.d_2.K(info)
            }
            if (++counter.element >= total) {
                TrailListViewModel.instance.refreshTrails(true)
            }
        }
    }
}
