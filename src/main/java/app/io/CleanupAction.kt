package app.io

import java.io.InputStream
import java.net.HttpURLConnection

/** Run once a streamed response has been read: closes the stream and drops its connection. */
class CleanupAction(
    private val stream: InputStream,
    private val connection: HttpURLConnection,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        stream.close()
        connection.disconnect()
    }
}
