/*
 * Handles a Cronet result for NetworkTasks, with mode fixed at construction. Mode 1, the default,
 * decrypts the body for fetchRequest. Modes 0 and 3 check the retCode for fetchNetwork and
 * fetchWithCache. Any other mode treats the parameter as error text and falls back to the stored
 * body through deliverCached. Each outcome is posted to NetworkTasks.mainHandler, so the caller's
 * callbacks run on the main thread.
 */
package app.location2

import app.callbacks.BooleanCallback
import app.callbacks.Callback
import app.request.ApiRequest
import com.bumptech.glide.c_2

/**
 * Cronet 请求的回调。[mode] 为 0、3 时解析响应并更新缓存，为 1 时解密响应，
 * 其余情况按请求失败处理并回退到已存储的响应。
 */
class ResponseHandler(
    /**
     * 单次请求的包装器，封装了构建 URL 和缓存的逻辑。
     */
    private val request: ApiRequest,
    /**
     * 请求成功后的数据回调。
     */
    private val successCallback: BooleanCallback,
    /**
     * 请求失败、解密失败或解析失败后的错误回调。
     */
    private val errorCallback: Callback,
    private val mode: Int = 1
) : Callback {

    override fun invoke(param: Any?) {
        val handler = NetworkTasks.mainHandler
        when (mode) {
            0 -> {
                // Success modes expect a TextResponse and the remaining modes a String; any other
                // parameter type throws ClassCastException at the cast.
                val rawBody = (param as TextResponse).body
                try {
                    val json = c_2.M(rawBody)
                    // 200 stores sign and body before delivering; 304 reuses the stored body and
                    // marks it fresh, or reports not-modified when none exists; anything else,
                    // including a null result or an exception from the storing calls, is a decode
                    // error.
                    if (json != null && json.retCode == 200) {
                        request.storeSign(json.sign)
                        request.storeBody(rawBody)
                        handler.post(BooleanCallbackTask(successCallback, rawBody, 7))
                    } else if (json != null && json.retCode == 304) {
                        val cached = request.cachedBody()
                        if (cached != null) {
                            request.markFresh()
                            handler.post(BooleanCallbackTask(successCallback, cached, 1))
                        } else {
                            handler.post(NotModifiedTask(errorCallback, 0))
                        }
                    } else {
                        handler.post(DecodeErrorTask(errorCallback, rawBody, 0))
                    }
                } catch (e: Exception) {
                    handler.post(DecodeErrorTask(errorCallback, rawBody, 1))
                }
            }
            1 -> {
                val rawBody = (param as TextResponse).body
                // Only bodies longer than 64 characters are stored, and the raw text is kept even
                // when decryption then fails.
                if (rawBody.length > 64) {
                    request.storeBody(rawBody)
                }
                val decrypted = CipherHelper.decryptWithDefaultKey(rawBody)
                // An empty decryption result is the failure signal; on success the task gets both
                // the raw and the decrypted text.
                if (decrypted.isEmpty()) {
                    handler.post(DecodeErrorTask(errorCallback, rawBody, 7))
                } else {
                    handler.post(PairCallbackTask(successCallback, rawBody, decrypted, 1))
                }
            }
            3 -> {
                val rawBody = (param as TextResponse).body
                try {
                    // Same handling as mode 0, for fetchWithCache; the two differ only in the
                    // integer arguments passed to the posted tasks.
                    val json = c_2.M(rawBody)
                    if (json != null && json.retCode == 200) {
                        request.storeSign(json.sign)
                        request.storeBody(rawBody)
                        handler.post(BooleanCallbackTask(successCallback, rawBody, 2))
                    } else if (json != null && json.retCode == 304) {
                        val cached = request.cachedBody()
                        if (cached != null) {
                            request.markFresh()
                            handler.post(BooleanCallbackTask(successCallback, cached, 3))
                        } else {
                            handler.post(NotModifiedTask(errorCallback, 1))
                        }
                    } else {
                        handler.post(DecodeErrorTask(errorCallback, rawBody, 4))
                    }
                } catch (e: Exception) {
                    handler.post(DecodeErrorTask(errorCallback, rawBody, 5))
                }
            }
            else -> {
                // Reached by modes 2 and 4, the failure callbacks that fetchNetwork and
                // fetchWithCache give to CronetHttpStack.get.
                val error = param as String
                NetworkTasks.deliverCached(request, error, successCallback, errorCallback)
            }
        }
    }
}
