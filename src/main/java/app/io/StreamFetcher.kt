/*
 * Opens a remote URL and returns its body stream paired with an action that releases it. When
 * cronetEngine is set, the connection is opened through that object by reflection. Any exception
 * on that path, including a non-2xx status, is logged and the request is repeated with OkHttp.
 * Both paths apply the same headers and a single timeout to connect and read, and both reject
 * statuses outside 200..299 with an IOException.
 */
package app.io

import java.io.InputStream
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

internal object StreamFetcher {
    /**
     * Typed as Any, so the only requirement is a public openConnection(URL) method found at run
     * time.
     */
    @JvmField
    @Volatile
    var cronetEngine: Any? = null

    @JvmField
    @Volatile
    var cronetReady = false

    /**
     * Shared base client; each request derives its own client from it through newBuilder.
     */
    @JvmField
    val okHttpClient = OkHttpClient()

    /**
     * Fetch a remote image as a raw [InputStream].
     *
     * Strategy: Cronet (if an engine is set) -> OkHttp fallback.
     */
    @JvmStatic
    @Throws(java.io.IOException::class)
    fun fetchStream(
        headers: Map<String, String>,
        timeoutMs: Int,
        url: String
    ): app.io.RemoteStream {
        // Read once into a local so a concurrent change to the volatile field cannot affect this
        // request.
        val engine = cronetEngine
        if (engine != null) {
            try {
                val connection = openCronetConnection(engine, url)
                configureConnection(connection, headers, timeoutMs)

                val code = connection.responseCode
                // For example, a 404 or 304 is rejected. The connection is released before
                // throwing, and the catch below turns the throw into an OkHttp retry.
                if (code !in 200..299) {
                    connection.errorStream?.close()
                    connection.disconnect()
                    throw java.io.IOException("Unexpected HTTP $code")
                }

                val stream = connection.inputStream

                app.location2.AppLogger.d(
                    "GlideHttpStack",
                    "Cronet STREAM code=${code} protocol=${"unknown"} url=${url}"
                )

                // Closing the stream before disconnecting releases the body first and then the
                // connection.
                return app.io.RemoteStream(
                    stream = stream,
                    cleanupAction = {
                        stream.close()
                        connection.disconnect()
                    }
                )

            } catch (e: Exception) {
                // Catches reflection failures as well as I/O and status errors; execution then
                // falls through to OkHttp.
                app.location2.AppLogger.w(
                    "GlideHttpStack",
                    "Cronet stream failed, fallback to OkHttp: ${e.message}"
                )
            }
        }

        // Per-request client using the given timeout
        val timeout = timeoutMs.toLong()
        // The timeout applies to connect and read separately, for example 2500 ms each.
        val builder = okHttpClient.newBuilder()
        builder.connectTimeout(timeout, TimeUnit.MILLISECONDS)
        builder.readTimeout(timeout, TimeUnit.MILLISECONDS)
        val client = builder.build()

        val requestBuilder = Request.Builder()
        requestBuilder.url(url)

        // header replaces any earlier value for the same name.
        headers.forEach { (k, v) ->
            requestBuilder.header(k, v)
        }

        val request = requestBuilder.build()

        val call = client.newCall(request)
        // Blocks the calling thread; network IOExceptions propagate to the caller, since this path
        // has no catch.
        val response = call.execute()

        // isSuccessful means 200..299, the same range the Cronet path accepts.
        if (!response.isSuccessful) {
            val code = response.code
            response.close()
            throw java.io.IOException("Unexpected HTTP $code")
        }

        val body = response.body
        if (body == null) {
            response.close()
            throw java.io.IOException("Empty response body")
        }

        val stream = body.byteStream()

        app.location2.AppLogger.d(
            "GlideHttpStack",
            "OkHttp STREAM code=${response.code} protocol=${response.protocol} url=${url}"
        )

        // Closing the response also closes the body stream handed to the caller.
        return app.io.RemoteStream(
            stream = stream,
            cleanupAction = {
                response.close()
            }
        )
    }

    @JvmStatic
    @Throws(
        java.io.IOException::class,
        java.lang.IllegalAccessException::class,
        java.lang.NoSuchMethodException::class,
        java.lang.reflect.InvocationTargetException::class
    )
    fun openCronetConnection(engine: Any, url: String): java.net.HttpURLConnection {
        // If the method is absent or the call fails, the declared reflection exceptions are thrown
        // and the caller falls back to OkHttp.
        val method = engine.javaClass.getMethod("openConnection", java.net.URL::class.java)
        val raw = method.invoke(engine, java.net.URL(url))
        // A null or non-URLConnection result fails here; a URLConnection that is not HTTP fails at
        // the next cast.
        val connection = raw as? java.net.URLConnection
            ?: throw java.io.IOException("Cronet openConnection returned null")
        return connection as? java.net.HttpURLConnection
            ?: throw java.io.IOException("Cronet connection is not HttpURLConnection")
    }

    @JvmStatic
    fun configureConnection(
        connection: java.net.HttpURLConnection,
        headers: Map<String, String>,
        timeoutMs: Int
    ) {
        // Redirects are followed and caching is off. setRequestProperty overwrites a header
        // already set with the same name.
        connection.connectTimeout = timeoutMs
        connection.readTimeout = timeoutMs
        connection.useCaches = false
        connection.doInput = true
        connection.instanceFollowRedirects = true
        headers.forEach { (k, v) -> connection.setRequestProperty(k, v) }
    }
}
