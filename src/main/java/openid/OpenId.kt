/*
 * One instance is built eagerly and shared by every getInstance caller, so all code reads and
 * writes the same four OpenIdConfig timestamps.
 */
package openid

/** The device identifiers (oaid, vaid, aaid, udid), one [OpenIdConfig] each, shared by the process. */
class OpenId private constructor() {
    val oaid = OpenIdConfig()
    val vaid = OpenIdConfig()
    val aaid = OpenIdConfig()
    val udid = OpenIdConfig()

    companion object {
        private val instance = OpenId()

        @JvmStatic
        fun getInstance(): OpenId = instance
    }
}
