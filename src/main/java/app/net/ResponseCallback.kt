/*
 * Reports every error as a failure to the two-argument callback, with the error's text, or an
 * empty string when there is none.
 */
package app.net

/**
 * Failure side of a form sent with NetworkTasks.postForm: the (success, message) callback that
 * also takes the reply is told false with the error text. [kind] names the sender (3: list editor).
 */
class ResponseCallback(private val callback: (Boolean, String) -> Unit, val kind: Int) : (Any?) -> Unit {
    override fun invoke(error: Any?) {
        callback(false, error?.toString() ?: "")
    }
}
