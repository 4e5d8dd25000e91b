/*
 * Turns an OkHttp reply or transport failure into exactly one of two callbacks, posted through
 * NetworkTasks.mainHandler.
 */
package app.network

import app.location2.CipherHelper
import app.location2.NetworkTasks
import com.bumptech.glide.c_2
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Reply of a form sent by hand (kind 4: a new avatar): the body is decrypted with the default key; a
 * reply whose code is 200 gives [onSuccess] its message, a failure or any other reply gives [onError]
 * the message. Both run on the main thread.
 */
class ResponseCallback(
    val kind: Int,
    val onError: (Any?) -> Unit,
    val onSuccess: (Any?) -> Unit,
    val flag: Boolean
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        NetworkTasks.mainHandler.post { onError(e.message ?: "Network error") }
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is read inside use, so the response is closed before anything else runs; a
        // missing body counts as empty.
        val body = response.use { it.body?.string().orEmpty() }
        val reply = c_2.M(CipherHelper.decryptWithDefaultKey(body))
        // When c_2.M gives null, onError gets the undecrypted body text.
        NetworkTasks.mainHandler.post { if (reply?.retCode == 200) onSuccess(reply.message) else onError(reply?.message ?: body) }
    }
}
