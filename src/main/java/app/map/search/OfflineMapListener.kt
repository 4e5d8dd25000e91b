/*
 * Callback for the host fragment's offline map list, chosen by kind. Kind 0 opens a tapped
 * OfflineTrailInfo as a trail, kind 1 replaces the adapter's entries and shows the empty marker
 * only when there are none, and kind 2 just redraws the list. Any other kind posts a
 * FailureLogTask for a received exception onto the root view.
 */
package app.map.search

import app.boundary.OfflineTrailInfo
import app.cronet.ipc.ListUtils
import app.tasks.FailureLogTask

class OfflineMapListener(
    val fragment: HostFragment,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(o: Any?) {
        when (kind) {
            0 -> {
                val item = o as OfflineTrailInfo
                ListUtils.openTrail(fragment.requireActivity(), item.toTrail(), "Trails", "OfflineMap", "OfflineMap")
            }
            1 -> {
                val list = o as List<Any>?
                val adapter = fragment.offlineAdapter
                // Kind 1 expects a non-null list; a null one fails at this assertion.
                val entries = list!!
                adapter.items.clear()
                adapter.items.addAll(entries)
                adapter.notifyDataSetChanged()
                val binding = fragment.binding!!
                // 0 is View.VISIBLE and 8 is View.GONE, so the first view shows only when the list
                // is empty.
                binding.first.visibility = if (entries.isEmpty()) 0 else 8
            }
            2 -> {
                val adapter = fragment.offlineAdapter
                adapter.notifyDataSetChanged()
            }
            else -> {
                val e = o as Exception?
                if (e != null) {
                    val binding = fragment.binding
                    // Skipped once the view is destroyed, since the binding is then null and there
                    // is no root to post to.
                    if (binding != null) {
                        val runnable = FailureLogTask(20, e)
                        binding.root.post(runnable)
                    }
                }
            }
        }
    }
}
