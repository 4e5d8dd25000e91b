/*
 * Handles the OkHttp result for NetworkTasks requests, with mode fixed at construction. Mode 0
 * decrypts the body; fetchRequest uses it through the secondary constructor. Modes 1
 * (fetchWithCache) and 2 (fetchNetwork) check the returned retCode and keep the stored body and
 * sign current. Both overrides run off the main thread, so each outcome is posted to
 * NetworkTasks.mainHandler as a task before the caller's callbacks run.
 */
package app.location2

import app.callbacks.BooleanCallback
import app.callbacks.Callback
import app.request.ApiRequest
import com.bumptech.glide.c_2
import okhttp3.Call
import okhttp3.Response
import java.io.IOException

/**
 * OkHttp 请求的回调。[mode] 为 0 时解密响应，为 1、2 时解析响应并更新缓存，
 * 失败时回退到已存储的响应。
 */
class OkHttpCallback(
    /**
     * HTTP 请求包装器，封装 URL 构建和缓存等上下文。
     */
    private val request: ApiRequest,
    /**
     * 请求成功后的数据回调。
     */
    private val successCallback: BooleanCallback,
    /**
     * 请求失败（网络异常、解密失败、JSON 解析失败等）后的错误回调。
     */
    private val errorCallback: Callback,
    private val mode: Int
) : okhttp3.Callback {

    /**
     * Takes the error callback before the success callback, the reverse of the primary
     * constructor, and always sets mode 0.
     */
    constructor(
        request: ApiRequest,
        errorCallback: Callback,
        successCallback: BooleanCallback
    ) : this(request, successCallback, errorCallback, 0)

    /** mode 为 0 时直接回调错误，其余情况回退到已存储的响应。 */
    override fun onFailure(call: Call, e: IOException) {
        when (mode) {
            // Mode 0 reports the IOException itself; modes 1 and 2 try the stored body first and
            // pass the error text on only when nothing is stored.
            0 -> NetworkTasks.mainHandler.post(HttpErrorTask(errorCallback, e, 0))
            else -> NetworkTasks.deliverCached(request, "Http Error: $e", successCallback, errorCallback)
        }
    }

    /**
     * 读取响应体，按 [mode] 解密或解析后在主线程回调。
     */
    override fun onResponse(call: Call, response: Response) {
        val mainHandler = NetworkTasks.mainHandler
        when (mode) {
            0 -> {
                // string() reads the whole body; a response with no body throws here instead of
                // reaching a callback.
                val rawBody = response.body!!.string()
                // Bodies of 64 characters or fewer are not stored; 65 characters are, 64 are not.
                if (rawBody.length > 64) {
                    request.storeBody(rawBody)
                }
                val decrypted = CipherHelper.decryptWithDefaultKey(rawBody)
                // An empty decryption result counts as failure, and the raw body goes to the error
                // task.
                if (decrypted.isEmpty()) {
                    mainHandler.post(DecodeErrorTask(errorCallback, rawBody, 9))
                } else {
                    mainHandler.post(PairCallbackTask(successCallback, rawBody, decrypted, 2))
                }
            }
            1 -> {
                val encryptedBody = response.body!!.string()
                try {
                    val json = c_2.M(encryptedBody)
                    try {
                        // 200 stores sign and body and delivers the fresh body; 304 delivers the
                        // stored body and marks it fresh, or reports not-modified when none is
                        // stored; any other code or a null result is a decode error.
                        if (json != null && json.retCode == 200) {
                            request.storeSign(json.sign)
                            request.storeBody(encryptedBody)
                            mainHandler.post(BooleanCallbackTask(successCallback, encryptedBody, 8))
                        } else if (json != null && json.retCode == 304) {
                            val cached = request.cachedBody()
                            if (cached != null) {
                                request.markFresh()
                                mainHandler.post(BooleanCallbackTask(successCallback, cached, 9))
                            } else {
                                mainHandler.post(NotModifiedTask(errorCallback, 2))
                            }
                        } else {
                            mainHandler.post(DecodeErrorTask(errorCallback, encryptedBody, 10))
                        }
                    } catch (e: Exception) {
                        mainHandler.post(DecodeErrorTask(errorCallback, encryptedBody, 11))
                    }
                } catch (e: Exception) {
                    mainHandler.post(DecodeErrorTask(errorCallback, encryptedBody, 11))
                }
            }
            else -> {
                // Unlike mode 1, a missing body becomes an empty string, which then goes through
                // the same checks.
                val encryptedBody = response.body?.string() ?: ""
                try {
                    val json = c_2.M(encryptedBody)
                    try {
                        if (json != null && json.retCode == 200) {
                            request.storeSign(json.sign)
                            request.storeBody(encryptedBody)
                            mainHandler.post(BooleanCallbackTask(successCallback, encryptedBody, 10))
                        } else if (json != null && json.retCode == 304) {
                            val cached = request.cachedBody()
                            if (cached != null) {
                                request.markFresh()
                                mainHandler.post(BooleanCallbackTask(successCallback, cached, 11))
                            } else {
                                mainHandler.post(NotModifiedTask(errorCallback, 3))
                            }
                        } else {
                            mainHandler.post(DecodeErrorTask(errorCallback, encryptedBody, 12))
                        }
                    } catch (e: Exception) {
                        mainHandler.post(DecodeErrorTask(errorCallback, encryptedBody, 13))
                    }
                } catch (e: Exception) {
                    mainHandler.post(DecodeErrorTask(errorCallback, encryptedBody, 13))
                }
            }
        }
    }
}
