/*
 * Holds a snapshot of the active network: whether it offers internet, whether that internet is
 * validated, and which transport it uses. `refresh` reads this from ConnectivityManager, and the
 * volatile fields make writes from callback threads visible to readers. `notifyListeners` starts
 * each registered listener's owner when the network is connected and the owner is not running; it
 * does nothing on disconnect.
 */
package app.location2

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.core.NetworkListener
import com.velvefen.hikely.MyApplication
import java.util.LinkedHashSet

class NetworkState {
    @Volatile
    var connected: Boolean = false

    @Volatile
    var validated: Boolean = false

    @Volatile
    var transport: NetworkType = NetworkType.NONE

    /**
     * LinkedHashSet notifies listeners in registration order and holds a listener added twice only
     * once.
     */
    val listeners: LinkedHashSet<NetworkListener> = LinkedHashSet()

    companion object {
        val instance: NetworkState by lazy { NetworkState() }

        fun notifyListeners(state: NetworkState) {
            state.listeners.forEach { listener ->
                val connected = state.connected
                val owner = listener.owner
                // 网络已连接且任务未运行时启动
                if (!owner.running && connected) {
                    owner.start()
                }
            }
        }
    }

    fun refresh(application: MyApplication) {
        val connectivityManager =
            application.getSystemService("connectivity") as ConnectivityManager
        var type = NetworkType.NONE
        val networkCapabilities =
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)

        // With no active network the capabilities are null, so connected and validated stay false
        // and transport stays NONE.
        var hasInternet = false
        var isValidated = false

        networkCapabilities?.let {
            hasInternet = it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            // Validation counts only when internet is present, so `validated` implies `connected`.
            isValidated = hasInternet && it.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            type = when {
                // Wi-Fi is checked first, so a network with both Wi-Fi and cellular transports
                // reports WIFI.
                it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
                it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.MOBILE
                else -> NetworkType.OTHER
            }
        }

        connected = hasInternet
        validated = isValidated
        transport = type
    }
}
