/*
 * A no-argument action that reports false to the listener that opened the sign-up dialog.
 */
package app.boundary

/** Leaving the sign-up dialog for the login: the listener that opened it is told no account was made. */
class EmailSignupClickListener(private val listener: OnEmailSignupListener) : () -> Unit {
    override fun invoke() {
        listener.onResult(false)
    }
}
