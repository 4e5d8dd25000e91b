/*
 * Shows a password-change form. onViewCreated binds the layout's inputs, strength bars and
 * buttons, wires confirm and cancel to ButtonClickListener with actions 0 and 1, and attaches
 * StrengthTextWatcher to the new-password field. Both helpers read these public views, and on a
 * valid submit the listener hands the old and new passwords to onConfirm. onStart sizes the window
 * once the dialog exists.
 */
package app.trail2

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.feedback.ChangePasswordAction
import app.map.search.StrengthTextWatcher
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class ChangePasswordDialog : DialogFragment() {

    /**
     * Set by the caller before the user confirms; ButtonClickListener calls it with the old
     * password, the new password and a callback.
     */
    var onConfirm: ChangePasswordAction? = null

    /**
     * Bound in onViewCreated; reading any of these earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mTILOldPwd: TextInputLayout
    lateinit var mTILNewPwd: TextInputLayout
    lateinit var mTILConfirmPwd: TextInputLayout
    lateinit var mETOldPwd: TextInputEditText
    lateinit var mETNewPwd: TextInputEditText
    lateinit var mETConfirmPwd: TextInputEditText
    lateinit var mBtnConfirm: MaterialButton
    lateinit var mStrength1: View
    lateinit var mStrength2: View
    lateinit var mStrength3: View
    lateinit var mTVStrengthLabel: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_change_password, container, false)

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The window background is made transparent and its width set to 92% of the screen
            // width, with height following the content; 1080 px gives 993 px, as toInt truncates
            // 993.6.
            setLayout(
                (resources.displayMetrics.widthPixels * 0.92).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mTILOldPwd = view.findViewById(R.id.oldPwdLayout)
        mTILNewPwd = view.findViewById(R.id.newPwdLayout)
        mTILConfirmPwd = view.findViewById(R.id.confirmPwdLayout)
        mETOldPwd = view.findViewById(R.id.oldPwdInput)
        mETNewPwd = view.findViewById(R.id.newPwdInput)
        mETConfirmPwd = view.findViewById(R.id.confirmPwdInput)
        mBtnConfirm = view.findViewById(R.id.confirmButton)
        mStrength1 = view.findViewById(R.id.strengthBar1)
        mStrength2 = view.findViewById(R.id.strengthBar2)
        mStrength3 = view.findViewById(R.id.strengthBar3)
        mTVStrengthLabel = view.findViewById(R.id.hintText)
        mBtnConfirm.setOnClickListener(ButtonClickListener(this, 0))
        view.findViewById<View>(R.id.cancelButton).setOnClickListener(ButtonClickListener(this,1))
        mETNewPwd.addTextChangedListener(StrengthTextWatcher(
            3,
            this
        ))
    }
}
