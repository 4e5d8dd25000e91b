/*
 * Parses a track file from the given Uri, then switches to the main dispatcher to report the
 * outcome. The parse result goes to ImportGpxSuccess when it holds a trail and to
 * ImportGpxFailedSignal when it does not. Any exception thrown while parsing or reporting goes to
 * ImportGpxErrorSignal.
 */
package app.gpx

import android.net.Uri
import app.geo.GpxHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImportTrailCoroutine(val owner: TrailFragment, val uri: Uri) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        try {
            with(GpxHelper.parseTrackFile(owner.requireContext(), uri)) {
                // A parse result with no trail counts as a failure, not an exception.
                if (trail!=null) {
                    withContext(Dispatchers.Main, ImportGpxSuccess(this, null) as suspend CoroutineScope.() -> Unit)
                }
                else {
                    withContext(Dispatchers.Main, ImportGpxFailedSignal(this, null) as suspend CoroutineScope.() -> Unit)
                }
            }
        }
        catch (e: Exception) {
            withContext(Dispatchers.Main, ImportGpxErrorSignal(e, null) as suspend CoroutineScope.() -> Unit)
        }
    }
}
