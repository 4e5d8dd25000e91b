/*
 * Bridges OkHttp WebSocket callbacks to the watch activity. Each close, failure and text message
 * is posted to the UI thread as a runnable carrying the activity.
 */
package app.navigate

import app.track.actions.ActionRunnable
import com.velvefen.hikely.LiveTrackWatchActivity
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class LiveTrackSocketListener(val activity: LiveTrackWatchActivity) : WebSocketListener() {
    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        activity.runOnUiThread(LiveTrackRunnable(activity, 0))
    }
    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        // Answering the peer's close handshake lets the socket finish closing and reach onClosed.
        webSocket.close(code, reason)
    }
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        activity.runOnUiThread(LiveTrackRunnable(activity, 1))
    }
    override fun onMessage(webSocket: WebSocket, text: String) {
        activity.runOnUiThread(ActionRunnable(11, activity, text))
    }
}
