/*
 * Email sign-up dialog that inflates its own layout and sizes its window when started. It binds
 * every input, layout and strength indicator view once the view exists. It then wires the sign-up
 * and go-to-login clicks and a password strength watcher. The listener and viewModel fields start
 * null and are not assigned here.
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
import app.boundary.EmailSignupClickListener
import app.boundary.EmailSignupSubmitListener
import app.map.search.StrengthTextWatcher
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class SignUpDialog : DialogFragment() {
  var viewModel: EmailSignupSubmitListener? = null
  var listener: EmailSignupClickListener? = null
  /**
   * All lateinit views are assigned in onViewCreated. Reading any of them before that throws
   * UninitializedPropertyAccessException.
   */
  lateinit var nameLayout: TextInputLayout
  lateinit var mTILAccount: TextInputLayout
  lateinit var mTILPassword: TextInputLayout
  lateinit var mTILConfirm: TextInputLayout
  lateinit var phoneLayout: TextInputLayout
  lateinit var mETName: TextInputEditText
  lateinit var mETAccount: TextInputEditText
  lateinit var mETPassword: TextInputEditText
  lateinit var mETConfirmPassword: TextInputEditText
  lateinit var phoneInput: TextInputEditText
  lateinit var mBtnSignup: MaterialButton
  lateinit var mStrength1: View
  lateinit var mStrength2: View
  lateinit var mStrength3: View
  lateinit var mTVStrengthLabel: TextView

  /**
   * attachToRoot is false because the fragment itself places the returned view.
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_signup_dialog, container, false)

  /**
   * The window exists only once the dialog is shown, so sizing is done here instead of in
   * onCreateView.
   */
  override fun onStart() {
    super.onStart()
    dialog?.window?.let { window ->
      window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      // Example: a 1080-pixel-wide screen gives (1080 * 0.92).toInt() = 993 pixels wide, with the
      // height wrapping the content.
      val widthPx = (resources.displayMetrics.widthPixels * 0.92).toInt()
      val heightPx = ViewGroup.LayoutParams.WRAP_CONTENT
      window.setLayout(widthPx, heightPx)
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    nameLayout = view.findViewById(R.id.nameLayout)
    mTILAccount = view.findViewById(R.id.emailLayout)
    mTILPassword = view.findViewById(R.id.passwordLayout)
    mTILConfirm = view.findViewById(R.id.confirmPasswordLayout)
    phoneLayout = view.findViewById(R.id.phoneLayout)
    mETName = view.findViewById(R.id.nameInput)
    mETAccount = view.findViewById(R.id.emailInput)
    mETPassword = view.findViewById(R.id.passwordInput)
    mETConfirmPassword = view.findViewById(R.id.confirmPasswordInput)
    phoneInput = view.findViewById(R.id.phoneInput)
    mBtnSignup = view.findViewById(R.id.signupButton)
    mStrength1 = view.findViewById(R.id.optionOne)
    mStrength2 = view.findViewById(R.id.optionTwo)
    mStrength3 = view.findViewById(R.id.optionThree)
    mTVStrengthLabel = view.findViewById(R.id.hintText)

    // Both buttons use the same listener class and are told apart by the index, 0 for sign-up and
    // 1 for go-to-login.
    mBtnSignup.setOnClickListener(ActionClickListener2(this, 0))
    view.findViewById<View>(R.id.goToLogin).setOnClickListener(ActionClickListener2(this, 1))
    // Added last, after every view field is bound. Any callback that reaches those fields through
    // this dialog then finds them initialized.
    mETPassword.addTextChangedListener(StrengthTextWatcher(4, this))
  }
}
