/*
 * Performs one blocking HTTP exchange on whichever thread runs it, through a connection that
 * CronetHttpStack opens and configures. It then passes the status and UTF-8 body to onSuccess, or
 * an error message to onError.
 */
package app.location2

import java.io.IOException
import java.nio.charset.StandardCharsets

class Http3Request(
    private val connectionTarget: Any,
    private val url: String,
    private val method: String,
    private val headers: Map<String, String>,
    private val body: ByteArray?,
    private val onSuccess: (TextResponse) -> Unit,
    private val onError: (String) -> Unit
) : Runnable {
    override fun run() {
        try {
            val connection = CronetHttpStack.openCronetConnection(connectionTarget, url)
            CronetHttpStack.configureConnection(connection, method, headers, body)

            val status = connection.responseCode
            // 读取失败时改读错误流
            val stream = try {
                connection.inputStream
            } catch (e: IOException) {
                connection.errorStream ?: throw e
            }

            // A null stream yields an empty body. The bytes are always decoded as UTF-8, whatever
            // charset the response declares.
            val text = stream?.use { input ->
                String(input.readBytes(), StandardCharsets.UTF_8)
            }.orEmpty()

            AppLogger.d("Http3RequestStack", "Cronet $method code=$status url=$url")
            // Error statuses still reach onSuccess along with their code. Because onSuccess runs
            // inside the try, an exception it throws is also reported through onError.
            onSuccess(TextResponse(status, text))
        } catch (e: Exception) {
            onError("Http Error: ${e.message ?: e}")
        }
    }
}
