/*
 * Turns a reply to an encrypted form POST into a call of one of two callbacks, whichever transport
 * delivered it. Both the OkHttp path and a direct call end in invoke, which decrypts on the
 * calling thread. It then hands the outcome to NetworkTasks.mainHandler, so neither callback runs
 * on the network thread.
 */
package app.binding

import app.location2.CipherHelper
import app.location2.DecodeErrorTask
import app.location2.HttpErrorTask
import app.location2.NetworkTasks
import app.location2.PairCallbackTask
import app.location2.TextResponse
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Reply of a form POST (NetworkTasks.postForm, kind 29): the body is decrypted with the default
 * key; an empty result reports the raw body to [errorCallback], else [successCallback] gets the body
 * and its plain text. A Cronet reply comes in as a [TextResponse], an OkHttp one through [Callback].
 */
class ToolbarBinding(
    private val kind: Int,
    private val errorCallback: (Any?) -> Unit,
    private val successCallback: (Any?, Any?) -> Any?,
    private val flag: Boolean
) : Callback, (Any?) -> Unit {
    override fun onFailure(call: Call, e: IOException) {
        NetworkTasks.mainHandler.post(HttpErrorTask(errorCallback, e, 0))
    }

    override fun onResponse(call: Call, response: Response) {
        // string() reads the whole body into memory on OkHttp's thread before invoke decrypts it.
        invoke(TextResponse(response.code, response.body!!.string()))
    }

    override fun invoke(p1: Any?) {
        val body = (p1 as TextResponse).body
        val raw = CipherHelper.decryptWithDefaultKey(body)
        if (raw.isEmpty()) {
            NetworkTasks.mainHandler.post(DecodeErrorTask(errorCallback, body, 2))
        } else {
            NetworkTasks.mainHandler.post(PairCallbackTask(successCallback, body, raw, 0))
        }
    }
}
