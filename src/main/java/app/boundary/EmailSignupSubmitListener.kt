/*
 * Forwards the sign-up dialog's granted flag to the opening listener unchanged.
 */
package app.boundary

/**
 * The sign-up dialog's result callback: the registration outcome goes to the listener that opened
 * the dialog.
 */
class EmailSignupSubmitListener(private val listener: OnEmailSignupListener, private val kind: Int) : PermissionCallback {
    /**
     * The same object, typed as a PermissionCallback.
     */
    val value: PermissionCallback
        get() = this

    override fun onResult(granted: Boolean) {
        listener.onResult(granted)
    }
}
