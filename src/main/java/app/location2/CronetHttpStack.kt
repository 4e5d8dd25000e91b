/*
 * Runs HTTP requests through a Cronet engine that is reached only by reflection, and tells callers
 * through its return value whether the engine was there, so they can fall back to OkHttp.
 * ensureInitialized must run first: it claims a one-time start under a lock and asks
 * CronetProviderInstaller to install the provider, with a proxied completion listener. While
 * cronetEngine is null, execute returns false and fetchStream returns null. Callback requests go
 * to the shared thread pool, while fetchStream works on the calling thread.
 */
package app.location2

import android.content.Context
import app.callbacks.Callback
import app.io.CleanupAction
import app.io.CronetCallbackHandler
import com.google.android.gms.net.CronetProviderInstaller
import com.google.android.gms.tasks.OnCompleteListener
import okhttp3.OkHttpClient
import java.io.IOException
import java.lang.reflect.Proxy
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.Executors

/**
 * HTTP/3 (QUIC) 请求引擎，基于 Google Cronet。
 *
 * 包含 Cronet 引擎的初始化、请求执行，通过反射方式兼容。
 * 当 Cronet 不可用时，调用方自动回退到 OkHttp 实现。
 */
object CronetHttpStack {

    val client = OkHttpClient()
    val executor = Executors.newCachedThreadPool()

    /** Cronet 引擎实例 */
    @Volatile
    var cronetEngine: Any? = null

    /** Cronet 引擎是否已开始初始化 */
    @Volatile
    var initialized = false

    // ─── 公共入口 ───

    /**
     * 发起 GET 请求，成功时通过 [onSuccess] 回调 HTTP/3 响应体，
     * 失败时通过 [onError] 回调错误信息。
     *
     * 当 Cronet 引擎尚未就绪时直接返回 false，调用方应回退到 OkHttp。
     */
    fun get(
        url: String,
        onSuccess: Callback,
        onError: (String) -> Unit
    ): Boolean = execute(url, "GET", emptyMap(), null, onSuccess, onError)

    /**
     * 流式获取，适用于下载等场景。
     *
     * 当 Cronet 不可用时返回 null。
     */
    @Throws(IOException::class)
    fun fetchStream(
        url: String,
        headers: Map<String, String>
    ): StreamResponse? {
        ensureInitialized()
        // A missing engine gives null, not an exception; downloadFile takes null as the signal to
        // use OkHttp instead.
        val engine = cronetEngine ?: return null
        val connection = openCronetConnection(engine, url)
        configureConnection(connection, "GET", headers, null)
        val code = connection.responseCode
        // Only 2xx continues; a 404, for example, closes the error stream and disconnects before
        // throwing, so no failed connection reaches the caller.
        if (code !in 200..299) {
            connection.errorStream?.close()
            connection.disconnect()
            throw IOException("Unexpected HTTP $code")
        }
        var stream = connection.inputStream
        AppLogger.d("Http3RequestStack", "Cronet STREAM code=$code url=$url")
        // From here the caller owns the open connection and must invoke the cleanup action after
        // reading, as downloadFile does in its finally block.
        return StreamResponse(stream, CleanupAction(stream, connection, 1))
    }

    // ─── 核心执行 ───

    /**
     * 在 [executor] 线程池中通过 Cronet HTTP/3 连接执行请求。
     *
     * @return true 表示请求已提交，false 表示 Cronet 引擎不可用需调用方回退。
     */
    fun execute(
        url: String,
        method: String,
        headers: Map<String, String>,
        body: ByteArray?,
        onSuccess: Callback,
        onError: (String) -> Unit
    ): Boolean {
        ensureInitialized()
        // False is returned without submitting anything, so the caller can send the same request
        // through OkHttp; true only means it was queued.
        val engine = cronetEngine ?: return false

        executor.execute(Http3Request(engine, url, method, headers, body, onSuccess, onError))
        return true
    }

    // ─── 初始化相关 ───

    /**
     * 确保 Cronet 引擎已完成初始化。采用线程安全的 double-check 模式。
     */
    fun ensureInitialized() {
        // The unlocked checks skip the lock once a start has been claimed; the same condition is
        // checked again inside synchronized, so only one thread sets initialized.
        if (initialized || cronetEngine != null) return
        // Without an application context the method returns before setting initialized, so a later
        // call tries again.
        val appContext = try {
            com.bumptech.glide.e_2.m()
        } catch (e: UninitializedPropertyAccessException) {
            null
        } ?: return
        if (initialized || cronetEngine != null) return
        synchronized(this) {
            if (initialized || cronetEngine != null) return
            // Set before installation is attempted, so a failure in
            // installCronetProviderIfAvailable is not retried by later calls.
            initialized = true
        }
        installCronetProviderIfAvailable(appContext)
    }

    /**
     * 通过反射调用 CronetProviderInstaller.installProvider，并注册安装完成回调。
     * 出错时仅记录日志并跳过。
     * [kind] picks the stack whose engine the result builds (0 Glide's, 1 this one).
     */
    fun installCronetProviderIfAvailable(context: Context, kind: Int = 1) {
        try {
            val installerClass = CronetProviderInstaller::class.java
            val task = installerClass
                .getMethod(
                    "installProvider",
                    Context::class.java
                )
                .invoke(null, context.applicationContext)
            if (task != null) {
                val listenerClass = OnCompleteListener::class.java
                val proxy = Proxy.newProxyInstance(
                    listenerClass.classLoader,
                    arrayOf<Class<*>>(listenerClass),
                    CronetCallbackHandler(context, kind)
                )
                val addOnCompleteListener = task.javaClass
                    .getMethod(
                        "addOnCompleteListener",
                        listenerClass
                    )
                addOnCompleteListener.invoke(task, *arrayOf<Any>(proxy))
            }
        } catch (error: Throwable) {
            AppLogger.w("Http3RequestStack", "Cronet initialization skipped, fallback to OkHttp: ${error.message}")
        }
    }

    // ─── 内部工具方法 ───

    /**
     * 配置 HTTP URLConnection 的请求方法、头部和请求体。
     */
    @Throws(IOException::class)
    fun configureConnection(
        connection: HttpURLConnection,
        method: String,
        headers: Map<String, String>,
        body: ByteArray?
    ) {
        connection.requestMethod = method
        connection.instanceFollowRedirects = true
        connection.doInput = true
        headers.forEach { (key, value) ->
            connection.setRequestProperty(key, value)
        }
        // With a null body nothing is written; otherwise the whole body is written and its stream
        // closed here, before the response is read.
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use {
                it.write(body)
            }
        }
    }

    /**
     * 将表单参数编码为 application/x-www-form-urlencoded 格式字节数组。
     */
    fun encodeParams(params: Map<String, String>): ByteArray {
        // Keys and values are encoded one by one, e.g. {"a b": "x&y"} becomes a+b=x%26y; an empty
        // map gives an empty array.
        val query = params.entries.joinToString("&") {
            "${URLEncoder.encode(it.key, StandardCharsets.UTF_8)}=${URLEncoder.encode(it.value, StandardCharsets.UTF_8)}"
        }
        return query.toByteArray(StandardCharsets.UTF_8)
    }

    /**
     * 通过反射调用 Cronet 引擎的 openConnection 打开 HTTP 连接。
     */
    @Throws(IOException::class)
    fun openCronetConnection(engine: Any, url: String): HttpURLConnection {
        val openConnection = engine::class.java.getMethod("openConnection", URL::class.java)
        // Both a null result and a connection that is not an HttpURLConnection become an
        // IOException, which fetchStream passes on to its caller.
        val urlConnection = openConnection.invoke(engine, URL(url)) as? URLConnection
            ?: throw IOException("Cronet openConnection returned null")
        return urlConnection as? HttpURLConnection
            ?: throw IOException("Cronet connection is not HttpURLConnection")
    }
}
