package app.map.search

import app.boundary.OfflineTrailInfo
import app.navigate.Navigator
import app.offline.ExceptionRunnable

/**
 * Callbacks for the offline map screen: 0 opens a trail, 1 replaces the list, 2 redraws it, others
 * report an exception.
 */
class OfflineMapListener(
    val fragment: HostFragment,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(o: Any?) {
        when (kind) {
            0 -> {
                val item = o as OfflineTrailInfo
                Navigator.openTrailWithSource(fragment.requireActivity(), item.toTrail(), "Trails", "OfflineMap", "OfflineMap")
            }
            1 -> {
                val list = o as List<*>?
                val adapter = fragment.offlineAdapter
                // The result of kind 1 is expected to be non-null; null throws here.
                val entries = list!!
                adapter.items.clear()
                adapter.items.addAll(entries)
                adapter.notifyDataSetChanged()
                val binding = fragment.binding!!
                // The empty panel shows only when the new list has no entries.
                binding.emptyLayout.visibility = if (entries.isEmpty()) 0 else 8
            }
            2 -> {
                val adapter = fragment.offlineAdapter
                adapter.notifyDataSetChanged()
            }
            else -> {
                val e = o as Exception?
                if (e != null) {
                    val binding = fragment.binding
                    if (binding != null) {
                        val runnable = ExceptionRunnable(20, e)
                        // Posting through the container runs the error handling on the main thread
                        // and only while the view exists.
                        binding.container.post(runnable)
                    }
                }
            }
        }
    }
}
