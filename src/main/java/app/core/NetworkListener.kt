/*
 * Wraps an Owner so that NetworkState can read running and call start.
 */
package app.core

/** A task waiting for the network: NetworkState starts its [owner] when the network is back. */
class NetworkListener(val owner: Owner) {
    interface Owner {
        val running: Boolean
        fun start()
    }
}
