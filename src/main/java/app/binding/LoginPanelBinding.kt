/*
 * bind takes the panel's root as loginLayout and finds loginButton under it by id. The constructor
 * trusts its caller to pass both views.
 */
package app.binding

import android.view.View
import com.velvefen.hikely.R

/** The sign-in prompt of a page shown while logged out (R.layout.layout_login_panel, bound at its root). */
class LoginPanelBinding(val loginLayout: View, val loginButton: View) {
    companion object {
        fun bind(root: View): LoginPanelBinding =
            LoginPanelBinding(root, root.findViewById(R.id.login_button))
    }
}
