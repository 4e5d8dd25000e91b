/*
 * Turns an error into a failed callback, passing on its text, or null when there is no error
 * object.
 */
package handlers

/**
 * Error callback of a form post: hands the error text to [callback] as a failed result. [kind] 3:
 * deleting a trail list.
 */
class CallbackWrapper(val callback: (Boolean, String?) -> Unit, val kind: Int) : (Any?) -> Unit {
    override fun invoke(error: Any?) {
        callback(false, error?.toString())
    }
}
