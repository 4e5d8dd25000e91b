/*
 * Sends the app's API requests and downloads, trying CronetHttpStack first and sending the same
 * request through OkHttp only when Cronet reports it is unavailable. Cronet results go to
 * ResponseHandler and OkHttp results to OkHttpCallback, with a mode number choosing whether the
 * body is decrypted or checked and cached. Results reach callers as tasks posted to mainHandler.
 * fetchWithCache and fetchNetwork can answer from stored bodies before any request, and
 * deliverCached is the shared fallback on failure.
 */
package app.location2

import android.os.Handler
import android.os.Looper
import app.binding.ToolbarBinding
import app.boundary.CallbackAdapter
import app.callbacks.BooleanCallback
import app.callbacks.Callback
import app.cronet.ipc.ListUtils
import app.form.FormBuilder
import app.kvstore.KvStoreHelper
import app.model.CacheDuration
import app.request.ApiRequest
import com.bumptech.glide.e_2
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object NetworkTasks {

    /** OkHttp 客户端实例。 */
    val client = OkHttpClient()
    /** 主线程 Handler，用于将子线程的处理结果切换到主线程回调。 */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 通过流式下载获取后端文件并写入本地。
     * 先尝试 Cronet HTTP/3，不可用时回退 OkHttp。
     */
    fun downloadFile(
        url: String,
        outputPath: String,
        headers: Map<String, String>,
        onSuccess: Callback,
        onError: Callback
    ) {
        // On the Cronet path an exception from fetchStream, such as a non-2xx status, goes to
        // onError and ends the call without trying OkHttp; only a null result falls through.
        try {
            var result = CronetHttpStack.fetchStream(url, headers)
            if (result != null) {
                var cleanup = result.cleanupAction
                try {
                    // No length is known, so writeStream prints no progress and onSuccess receives
                    // -1.
                    val expectedLength = -1L
                    writeStream(result.stream, outputPath, expectedLength)
                    onSuccess(expectedLength)
                } catch (exception: IOException) {
                    val errorMessage = exception.message ?: "Download failed"
                    onError(errorMessage)
                } finally {
                    // Invoked whichever way the write ends, so the connection handed over by
                    // fetchStream is always given back.
                    cleanup.invoke()
                }
                return
            }
        } catch (ioException: Exception) {
            val errorMessage = ioException.message ?: "Download failed"
            onError(errorMessage)
            return
        }
        val request = Request.Builder()
        request.url(url)
        headers.forEach { (key, value) ->
            request.header(key, value)
        }
        var finalResult = request.build()
        // The fallback uses CronetHttpStack.client, not this object's client; FormBuilder receives
        // both the OkHttp response and any failure.
        CronetHttpStack.client.newCall(finalResult)
            .enqueue(FormBuilder(onError, outputPath, onSuccess, 6))
    }

    /**
     * 发起 GET 请求并解密响应体；响应体长度超过 64 时存储原始响应。
     */
    fun fetchRequest(
        request: ApiRequest,
        onError: Callback,
        onSuccess: BooleanCallback
    ) {
        val url = request.buildUrl()
        println(url)
        // Both paths decrypt: ResponseHandler's default mode 1 here, and OkHttpCallback's
        // three-argument constructor (mode 0) below, whose failures go out as HttpErrorTask with
        // no stored-body fallback.
        if (CronetHttpStack.get(url, ResponseHandler(request, onSuccess, onError), CallbackAdapter(onError, 1))) {
            return
        }
        val requestBuilder = Request.Builder()
        requestBuilder.url(url)
        requestBuilder.get()
        val call = requestBuilder.build()
        client.newCall(call)
            .enqueue(OkHttpCallback(request, onError, onSuccess))
    }

    /**
     * 先查本地过期时间表，未过期时直接返回已缓存的结果；
     * 否则与 [fetchNetwork] 相同地发起请求，失败时回退到已存储的响应。
     */
    @JvmStatic
    fun fetchWithCache(
        request: ApiRequest,
        onError: Callback,
        onSuccess: BooleanCallback
    ) {
        // Without a cacheKey the expiry check is skipped, and the request goes on to the offline
        // and network steps.
        val cacheKey = request.cacheKey as String?
        var cachedBody: String? = null

        if (cacheKey != null) {
            val helper = KvStoreHelper.getInstance()
            // Reads at most one row whose key is Http-Expire-V1 and whose sub key is the cache
            // key; its double value is a time in seconds that the TTL is added to.
            val exp = helper.readableDatabase.query(
                helper.tableName,
                arrayOf(helper.doubleValueColumn),
                "${helper.keyColumn}=? AND ${helper.subKeyColumn}=?",
                arrayOf("Http-Expire-V1", cacheKey),
                null, null, null, "1"
            ).use { cursor ->
                if (cursor.moveToFirst()) cursor.getDouble(0) else null
            }
            val now = System.currentTimeMillis().toDouble() / 1000.0
            if (exp != null) {
                // TTL in seconds, with a month counted as 30 days and a year as 365; MINUTE with
                // cacheDuration 5, for example, gives 300.
                val ttl = when (request.durationUnit as CacheDuration) {
                    CacheDuration.SECOND -> request.cacheDuration
                    CacheDuration.MINUTE -> request.cacheDuration * 60
                    CacheDuration.Hour -> request.cacheDuration * 3600
                    CacheDuration.Day -> request.cacheDuration * 86400
                    CacheDuration.Week -> request.cacheDuration * 604800
                    CacheDuration.Month -> request.cacheDuration * 2592000L.toInt()
                    CacheDuration.Year -> request.cacheDuration * 31536000L.toInt()
                }
                // Fresh while exp + ttl is later than now: with ttl 300, exp = now - 200 uses the
                // stored result, while exp = now - 300 does not.
                if (exp + ttl > now) {
                    cachedBody = ListUtils.cacheKey("Http-Rst-V1", cacheKey)
                }
            }
        }

        if (cachedBody != null) {
            mainHandler.post(BooleanCallbackTask(onSuccess, cachedBody, 5))
            return
        }

        // When offline with a stored body, that body is returned without a request; when offline
        // without one, the request is still attempted.
        if (!e_2.n().connected) {
            val body = request.cachedBody()
            if (body != null) {
                mainHandler.post(BooleanCallbackTask(onSuccess, body, 6))
                return
            }
        }

        val url = request.buildUrl()
        // Cronet success uses ResponseHandler mode 3 and failure mode 4, which falls back to the
        // stored body; OkHttp uses OkHttpCallback mode 1 with the same fallback.
        if (CronetHttpStack.get(url, ResponseHandler(request, onSuccess, onError, 3), ResponseHandler(request, onSuccess, onError, 4))) {
            return
        }

        val requestBuilder = Request.Builder()
        requestBuilder.url(url)
        requestBuilder.get()
        val call = requestBuilder.build()
        client.newCall(call)
            .enqueue(OkHttpCallback(request, onSuccess, onError, 1))
    }

    /**
     * 发起 GET 请求：cacheEnabled 为 false 且存在已存储的响应时直接回调该响应；
     * 否则先尝试 Cronet，不可用时回退 OkHttp，失败时回退到已存储的响应。
     */
    @JvmStatic
    fun fetchNetwork(
        request: ApiRequest,
        errorCallback: Callback,
        successCallback: BooleanCallback
    ) {
        if (!e_2.n().connected) {
            val body = request.cachedBody()
            if (body != null) {
                mainHandler.post(BooleanCallbackTask(successCallback, body, 0))
                return
            }
        }

        val url = request.buildUrl()
        // Same as fetchWithCache but with no expiry check: Cronet uses modes 0 and 2, and OkHttp
        // uses mode 2.
        if (CronetHttpStack.get(url, ResponseHandler(request, successCallback, errorCallback, 0), ResponseHandler(request, successCallback, errorCallback, 2))) {
            return
        }

        val requestBuilder = Request.Builder()
        requestBuilder.url(url)
        requestBuilder.get()
        val call = requestBuilder.build()
        client.newCall(call)
            .enqueue(OkHttpCallback(request, successCallback, errorCallback, 2))
    }

    // region ─── ApiRequest.postForm() ───

    /**
     * 发送表单 POST 请求，Cronet 不可用时回退 OkHttp。
     */
    fun postForm(
        request: ApiRequest,
        errorCallback: Callback,
        successCallback: BooleanCallback
    ) {
        // params is built once and used for both the URL-encoded Cronet body and the OkHttp
        // FormBody, so both transports send the same fields.
        val params = request.params()
        if (CronetHttpStack.execute(
                url = request.url as String,
                method = "POST",
                headers = mapOf("Content-Type" to "application/x-www-form-urlencoded"),
                body = CronetHttpStack.encodeParams(params),
                onSuccess = ToolbarBinding(29, errorCallback, successCallback, false),
                onError = CallbackAdapter(errorCallback, 2)
            )
        ) {
            return
        }

        val formBuilder = FormBody.Builder()
        for ((key, value) in params) {
            formBuilder.add(key, value)
        }
        val body = formBuilder.build()

        val requestBuilder = Request.Builder()
        requestBuilder.url(request.url as String)
        requestBuilder.post(body)
        val finalRequest = requestBuilder.build()
        client.newCall(finalRequest)
            .enqueue(ToolbarBinding(29, errorCallback, successCallback, false))
    }
    // endregion
    // region ─── 缓存回退辅助方法 ───

    /** 从缓存获取响应并回调，缓存也无数据时报错。 */
    fun deliverCached(
        request: ApiRequest,
        networkError: String,
        successCallback: BooleanCallback,
        errorCallback: Callback
    ) {
        // Called by OkHttpCallback.onFailure for every mode but 0, and by ResponseHandler for
        // every mode but 0, 1 and 3; if nothing is stored, the network error text is passed on.
        val cachedBody = request.cachedBody()
        val handler = mainHandler
        if (cachedBody != null) {
            handler.post(BooleanCallbackTask(successCallback, cachedBody, 4))
        } else {
            handler.post(DecodeErrorTask(errorCallback, networkError, 6))
        }
    }
    // endregion
    // region ─── downloadFile 辅助方法 ───

    /**
     * 将输入流写入 [outputPath] 指向的文件；[expectedLength] 大于 0 时打印下载进度。
     */
    @Throws(IOException::class)
    fun writeStream(stream: InputStream, outputPath: String, expectedLength: Long) {
        val outputFile = File(outputPath)
        outputFile.parentFile?.mkdirs()
        var outputStream: OutputStream = FileOutputStream(outputFile, false)
        val bufferedSink = outputStream.sink().buffer()
        // The nested use blocks close the input stream and then the sink, which flushes the buffer
        // and closes the file, even when a read or write throws.
        bufferedSink.use { activeSink ->
            stream.use { input ->
                val buffer = ByteArray(8192)
                var totalBytesRead = 0L
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    activeSink.write(buffer, 0, read)
                    totalBytesRead += read.toLong()
                    if (expectedLength > 0) {
                        // With expectedLength 1000, 250 bytes read prints 25%; the value passes
                        // 100 if more bytes arrive than expected.
                        val percent = (totalBytesRead * 100 / expectedLength).toInt()
                        println("Download Progress: $percent%")
                    }
                }
            }
        }
    }
    // endregion

    /** [fetchRequest] for callers that read the decrypted reply's Data object (null when it has none). */
    fun execute(request: ApiRequest, onSuccess: (org.json.JSONObject?) -> Unit, onError: (Any?) -> Unit) =
        fetchRequest(request, onError) { _, plain -> onSuccess(org.json.JSONObject(plain as String).optJSONObject("Data")) }
}
