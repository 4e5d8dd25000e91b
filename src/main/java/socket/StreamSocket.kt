package socket

/** An open live-update socket; cancel() drops it at once. */
typealias StreamSocket = okhttp3.WebSocket
