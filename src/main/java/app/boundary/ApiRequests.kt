package app.boundary

import com.bumptech.glide.e_2
import com.velvefen.hikely.R

/** The backend's addresses; the host is a setting (R.string.server_host), pointed at this machine in runs and tests. */
object ApiRequests {
    var host: String = e_2.m().getString(R.string.server_host)

    fun getPrivacyPolicyUrl(): String = "$host/privacy"
}
