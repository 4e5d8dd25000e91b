/*
 * Sends an upload's OkHttp result to one of three lambdas. The reply body is decrypted with
 * CipherHelper's default key and passed to c_2.M, and the retCode of what that returns picks
 * onSuccess or onError.
 */
package multipart

import app.location2.CipherHelper
import com.bumptech.glide.c_2
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * OkHttp reply of a trail upload (kind 1). No reply at all goes to [onNoReply] with the failure's
 * text (the trail may still have been created); a reply whose code is 200 goes to [onSuccess] with
 * its message, any other reply to [onError] with the server's message.
 */
class FormBuilder(
    val onNoReply: (Any?) -> Any?,
    val onError: (Any?) -> Any?,
    val onSuccess: (Any?) -> Any?,
    val kind: Int
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        onNoReply(e.message ?: "Upload failed")
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response even when reading fails; a reply without a body reads as empty
        // text.
        val body = response.use { it.body?.string().orEmpty() }
        val reply = c_2.M(CipherHelper.decryptWithDefaultKey(body))
        // A null result from c_2.M also goes to onError, with the text "Upload failed".
        if (reply != null && reply.retCode == 200) onSuccess(reply.message) else onError(reply?.message ?: "Upload failed")
    }
}
