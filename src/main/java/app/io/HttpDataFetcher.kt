/*
 * Loads a Glide URL model as an InputStream by passing its URL string, headers and timeout to
 * StreamFetcher.fetchStream. The returned RemoteStream is held so that a later cleanup or cancel
 * can run its cleanup action. Any failure reaches Glide through onLoadFailed as an IOException.
 */
package app.io

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.GlideUrl
import java.io.IOException
import java.io.InputStream

class HttpDataFetcher(
    val model: GlideUrl,
    val timeoutMs: Int
) : DataFetcher<InputStream> {

    /**
     * Set only after a successful, uncancelled fetch and cleared by cleanup, so it is null before
     * loading and after release.
     */
    internal var currentResponse: RemoteStream? = null
    @Volatile
    var cancelled: Boolean = false

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        try {
            val url = model.toStringUrl()
            val headers = model.headers

            val response = StreamFetcher.fetchStream(
                headers = headers,
                timeoutMs = timeoutMs,
                url = url
            )

            // If cancelled during request, clean up immediately
            if (cancelled) {
                // fetchStream blocks and does not see the flag, so a cancel arriving mid-request
                // finds currentResponse still null; this check is what releases that response.
                response.cleanupAction()
                callback.onDataReady(null)
                return
            }

            // Stored before onDataReady so that a cleanup triggered from inside the callback still
            // finds and releases the response.
            currentResponse = response
            callback.onDataReady(response.stream)

        } catch (e: IOException) {
            callback.onLoadFailed(e)
        } catch (e: Exception) {
            // Non-IO exceptions are wrapped so the callback always receives an IOException, with a
            // default message when the cause has none.
            callback.onLoadFailed(IOException(e.message ?: "Failed to load Glide image", e))
        }
    }

    override fun cleanup() {
        // Clearing the field after running the action makes a repeated cleanup or cancel a no-op.
        currentResponse?.cleanupAction?.invoke()
        currentResponse = null
    }

    override fun cancel() {
        cancelled = true
        cleanup()
    }

    override fun getDataClass(): Class<InputStream> = InputStream::class.java

    override fun getDataSource(): DataSource = DataSource.REMOTE
}
