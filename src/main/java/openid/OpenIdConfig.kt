/*
 * Holds one timestamp; @Volatile makes a write on one thread visible to reads on other threads.
 */
package openid

/** One device identifier of [OpenId]: when it was last requested, 0 to request it again. */
class OpenIdConfig {
    @Volatile
    var lastRequestTime: Long = 0L
}
