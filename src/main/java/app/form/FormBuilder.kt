package app.form

import app.location2.NetworkTasks
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * OkHttp callback of NetworkTasks.downloadFile (kind 6): writes the body to [outputPath] and
 * reports its length to [onSuccess], or the failure text to [onError].
 */
class FormBuilder(
    private val onError: (Any?) -> Unit,
    private val outputPath: String,
    private val onSuccess: (Any?) -> Unit,
    private val kind: Int
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        onError(e.message ?: "Download failed")
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            if (!it.isSuccessful) {
                onError("Unexpected HTTP ${it.code}")
                return
            }
            try {
                val length = it.body!!.contentLength()
                NetworkTasks.writeStream(it.body!!.byteStream(), outputPath, length)
                onSuccess(length)
            } catch (e: IOException) {
                onError(e.message ?: "Download failed")
            }
        }
    }
}
