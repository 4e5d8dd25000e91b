/*
 * Pairs a GoogleSignInAccount with a Status and exposes the status through StatusResult.
 */
package signin;

import app.status.StatusResult;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public final class SignInResult implements StatusResult {

    public final Status status;
    public final GoogleSignInAccount signInAccount;

    /**
     * The arguments come in the reverse order of the fields: account first, then status.
     */
    public SignInResult(GoogleSignInAccount googleSignInAccount, Status status) {
        this.signInAccount = googleSignInAccount;
        this.status = status;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }
}
