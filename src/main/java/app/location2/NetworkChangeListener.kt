/*
 * Bridges ConnectivityManager callbacks to NetworkState. On availability, loss or any capability
 * change, it re-reads the active network into the shared state before notifying listeners, so
 * listeners always see the refreshed values.
 */
package app.location2

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.velvefen.hikely.MyApplication

class NetworkChangeListener(val networkState: NetworkState, val application: MyApplication) :
    ConnectivityManager.NetworkCallback() {

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        networkState.refresh(application)
        NetworkState.notifyListeners(networkState)
    }

    override fun onLost(network: Network) {
        networkState.refresh(application)
        NetworkState.notifyListeners(networkState)
    }

    override fun onAvailable(network: Network) {
        networkState.refresh(application)
        NetworkState.notifyListeners(networkState)
    }
}
