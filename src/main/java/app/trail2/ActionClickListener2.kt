/*
 * Handles taps on the sign-up dialog's buttons, reading the owner's fields and error layouts
 * directly. For a submit, it trims the four inputs, clears old errors and validates them in a
 * fixed order, stopping at the first failure. If every check passes, it disables the sign-up
 * button and passes the values to CallbackExecutor.registerWithEmail with a CaseDispatcher bound
 * to the owner. For any other action, it closes the dialog and then calls the owner's listener.
 */
package app.trail2

import android.util.Patterns
import android.view.View
import app.boundary.CallbackExecutor
import app.callbacks.CaseDispatcher
import app.res.StringResources
import app.toast.showToast

class ActionClickListener2(
    val owner: SignUpDialog,
    val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // 0: validate and submit the sign-up form; anything else: dismiss and notify the listener
        when (action) {
            0 -> {
                val account = owner.mETAccount.text.toString().trim()
                val password = owner.mETPassword.text.toString().trim()
                val confirm = owner.mETConfirmPassword.text.toString().trim()
                val name = owner.mETName.text.toString().trim()
                // Errors are cleared first so that only the field failing this attempt shows a
                // message; a blank name has no layout error and uses a toast instead.
                owner.mTILAccount.setError(null)
                owner.mTILPassword.setError(null)
                owner.mTILConfirm.setError(null)

                // Checks return at the first failure, so an invalid email with a short password
                // flags only the email.
                if (account.isBlank() || !Patterns.EMAIL_ADDRESS.matcher(account).matches()) {
                    owner.mTILAccount.setError(StringResources.getString(R.string.invalid_email))
                    return
                }
                // Length is counted after trimming, so "  abc12 " becomes "abc12" (5 characters)
                // and is rejected.
                if (password.length < 6) {
                    owner.mTILPassword.setError(StringResources.getString(R.string.password_too_short))
                    return
                }
                if (password != confirm) {
                    owner.mTILConfirm.setError(StringResources.getString(R.string.passwords_do_not_match))
                    return
                }
                if (name.isBlank()
                ) {
                    showToast(StringResources.getString(R.string.need_complete_fields))
                    return
                }

                // The button is disabled before the request so that further taps cannot submit
                // again.
                owner.mBtnSignup.isEnabled = false
                owner.viewModel?.let { viewModel ->
                    CallbackExecutor.registerWithEmail(
                        account,
                        password,
                        viewModel.value,
                        name,
                        CaseDispatcher(13, owner)
                    )
                }
            }

            else -> {
                // The dialog is dismissed before the listener runs.
                owner.dismiss()
                owner.listener?.invoke()
            }
        }
    }
}
