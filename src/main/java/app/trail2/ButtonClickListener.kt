/*
 * Handles both buttons of ChangePasswordDialog: action 0 checks the three trimmed fields and
 * submits, and any other action dismisses. It reads the dialog's views directly, so it must only
 * fire after the dialog's onViewCreated has bound them.
 */
package app.trail2

import android.view.View
import app.callbacks.CaseDispatcher
import app.res.StringResources

class ButtonClickListener(
    val owner: ChangePasswordDialog,
    val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                val oldPwd = owner.mETOldPwd.text.toString().trim()
                val newPwd = owner.mETNewPwd.text.toString().trim()
                val confirmPwd = owner.mETConfirmPwd.text.toString().trim()

                // Old errors are cleared first; the checks below stop at the first failure, so at
                // most one field shows an error.
                owner.mTILOldPwd.error = null
                owner.mTILNewPwd.error = null
                owner.mTILConfirmPwd.error = null

                when {
                    oldPwd.isBlank() -> owner.mTILOldPwd.error = StringResources.getString(R.string.enter_old_password)
                    // Length is counted after trimming, so " abcde " (5 characters) fails and
                    // "abcdef" passes.
                    newPwd.length < 6 -> owner.mTILNewPwd.error = StringResources.getString(R.string.password_too_short)
                    newPwd != confirmPwd -> owner.mTILConfirmPwd.error = StringResources.getString(R.string.passwords_do_not_match)
                    else -> {
                        // Disabled before submitting, so further taps do nothing after a submit.
                        owner.mBtnConfirm.isEnabled = false
                        owner.onConfirm?.invoke(oldPwd, newPwd, CaseDispatcher(
                            12,
                            owner
                        )::invoke)
                    }
                }
            }
            else -> {
                owner.dismiss()
            }
        }
    }
}
