/*
 * Builds one DispatchFunction at construction and passes each error to it.
 */
package app.boundary

import dispatch.DispatchFunction

/** A request's failure callback that hands the error to [DispatchFunction] case [kind] (7: the sign-up failed). */
class Relay(kind: Int, target: Any?) : (Any?) -> Unit {
    private val dispatch = DispatchFunction(kind, target)

    override fun invoke(error: Any?) {
        dispatch.invoke(error)
    }
}
