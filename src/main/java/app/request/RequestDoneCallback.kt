/*
 * Adapts a one-argument error callback to the done callback. It always reports failure, with the
 * error cast to text.
 */
package app.request

/** A failed request told to [onDone]: false, with the error text. */
class RequestDoneCallback(private val onDone: (Boolean, String?) -> Unit, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(error: Any?) {
        onDone(false, error as String?)
    }
}
