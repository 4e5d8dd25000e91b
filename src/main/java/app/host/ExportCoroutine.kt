package app.host

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.boundary.PermissionCallback
import app.gpx.GpxExporter
import app.model.Trail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The share-track action once signed in: [trail]'s GPX, built off the main thread, goes to [callback] as text. */
class ExportCoroutine(
    private val activity: FragmentActivity,
    private val trail: Trail,
    private val callback: (Any?) -> Unit,
    private val extra: Any?,
) : PermissionCallback {
    override fun onResult(granted: Boolean) {
        if (!granted) return
        activity.lifecycleScope.launch {
            callback(withContext(Dispatchers.Default) { GpxExporter.buildGpx(trail, false) })
        }
    }
}
