/*
 * The base class for loaders of a decrypted reply. Subclasses implement load, and the two public
 * flags report their progress to callers.
 */
package app.boundary

import app.request.ApiRequest

/**
 * A loader a decrypted reply is handed to (CameraListener kind 0): [busy] while it takes the reply
 * in, [ready] cleared once it has.
 */
abstract class SatelliteState {
    var busy = false
    var ready = false

    /** Takes in [text], the decrypted reply to [request]; CameraListener passes [flag] as true. */
    abstract fun load(request: ApiRequest, text: String, flag: Boolean)
}
