package app.network

import app.location2.CipherHelper
import app.location2.NetworkTasks
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Reply of a form sent by hand (kind 4: a new avatar): the body decrypted with the default key goes
 * to [onSuccess]; a failure's message, or a body that does not decrypt, to [onError]. Both run on
 * the main thread.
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
        val body = response.use { it.body?.string().orEmpty() }
        val plain = CipherHelper.decryptWithDefaultKey(body)
        NetworkTasks.mainHandler.post { if (plain.isEmpty()) onError(body) else onSuccess(plain) }
    }
}
