/*
 * Click listener for sign-in choices on an action sheet. Selectors 0, 1 and 2 ask the sheet's
 * result handler to sign in, each with a different LoginSource. Any other value reports a failed
 * login through that handler's callback.
 */
package app.trail2;

import android.view.View;

import app.boundary.CallbackExecutor;
import app.boundary.LoginSource;
import util.Bridge;
import app.boundary.PermissionCallback;

public final class SignInOptionListener implements android.view.View.OnClickListener {
    public final int selector;
    public final ActionSheetFragment owner;

    public SignInOptionListener(ActionSheetFragment actionsheetfragment, int i) {
        selector = i;
        owner = actionsheetfragment;
    }

    @Override
    public final void onClick(android.view.View view) {
        ActionSheetFragment actionsheetfragment = owner;
        Bridge binding;
        // The handler may be null, but every branch still dismisses the sheet and returns.
        switch(selector) {
            case 0:
                binding = actionsheetfragment.resultHandler;
                if(binding != null)
                    binding.signIn(LoginSource.GOOGLE);
                actionsheetfragment.dismiss();
                return;

            case 1:
                binding = actionsheetfragment.resultHandler;
                if(binding != null)
                    binding.signIn(LoginSource.EMAIL);
                actionsheetfragment.dismiss();
                return;

            case 2:
                binding = actionsheetfragment.resultHandler;
                if(binding != null)
                    binding.signIn(LoginSource.APPLE);
                actionsheetfragment.dismiss();
                return;

            default:
                binding = actionsheetfragment.resultHandler;
                if(binding != null) {
                    String s = "";
                    // The handler's callback field is cast to PermissionCallback, so it must be
                    // one when this branch runs.
                    CallbackExecutor.failLogin((PermissionCallback) binding.callback, s);
                }
                actionsheetfragment.dismiss();
                return;
        }
    }
}
