/*
 * Shows a login dialog with account and password fields and three buttons. The caller sets
 * initialAccount and the optional callbacks before the view is created. onStart makes the window
 * background transparent and sets its width to 92% of the screen. Each button dismisses the dialog
 * first and then calls its callback, so a null callback leaves only the dismissal.
 */
package app.trail2

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.res.StringResources
import app.toast.showToast
import com.google.android.material.textfield.TextInputEditText

class LoginDialog : DialogFragment(), View.OnClickListener {
    /**
     * When non-empty, this prefills the account field and moves focus to the password field.
     */
    var initialAccount: String = ""
    var onLoginSubmit: ((String, String) -> Unit)? = null
    var onSecondaryAction: (() -> Unit)? = null
    var onCancel: (() -> Unit)? = null

    /**
     * Both fields are assigned in onViewCreated, which onClick relies on.
     */
    lateinit var mETAccount: TextInputEditText
    lateinit var mETPassword: TextInputEditText

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_login, container, false)
    }

    override fun onStart() {
        super.onStart()
        // If there is no dialog or window, the size and background are left unchanged.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // For example, a 1080 px wide screen gives 1080 × 0.92 = 993.6, truncated to 993 px.
            setLayout(
                (requireContext().resources.displayMetrics.widthPixels * 0.92).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mETAccount = view.findViewById(R.id.account)
        mETPassword = view.findViewById(R.id.password)

        if (initialAccount.isNotEmpty()) {
            mETAccount.setText(initialAccount)
            // Puts the cursor at the end of the prefilled text.
            mETAccount.setSelection(initialAccount.length)
            mETPassword.requestFocus()
        }

        // The safe calls mean a layout without one of these buttons simply leaves it unwired.
        view.findViewById<View>(R.id.login_button)?.setOnClickListener(this)
        view.findViewById<View>(R.id.google_signup_button)?.setOnClickListener(this)
        view.findViewById<View>(R.id.cancel_button)?.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.login_button -> {
                val account = mETAccount.text.toString().trim()
                val password = mETPassword.text.toString().trim()
                // Both values are trimmed, so whitespace-only input counts as blank; the dialog
                // stays open and shows a toast.
                if (account.isBlank() || password.isBlank()) {
                    showToast(StringResources.getString(R.string.need_complete_fields))
                    return
                }
                dismiss()
                // The callback receives the trimmed account and password.
                onLoginSubmit?.invoke(account, password)
            }

            R.id.google_signup_button -> {
                dismiss()
                onSecondaryAction?.invoke()
            }

            R.id.cancel_button -> {
                dismiss()
                onCancel?.invoke()
            }
        }
    }
}
