/*
 * Mutable holder for sign-in settings, which starts empty or is filled from an existing
 * GoogleSignInOptions.
 */
package signin;

import android.accounts.Account;

import checks.Checks;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.HashMap;
import java.util.HashSet;

public final class SignInConfig {

    public Account account;
    public boolean idTokenRequested;
    public String serverClientId;
    public String logSessionId;

    public boolean forceRefreshToken;

    public boolean serverAuthRequested;

    /**
     * Both collections start empty, so the no-argument constructor yields a usable config; the
     * copying constructor replaces them.
     */
    public HashSet requestedScopes = new HashSet<>();
    public HashMap extensions = new HashMap<>();
    public String hostedDomain;

    public SignInConfig() {
    }

    public SignInConfig(GoogleSignInOptions googleSignInOptions) {
        Checks.checkNotNull(googleSignInOptions);
        // Copies into a new HashSet, so scopes added to this config do not change the source
        // options' collection.
        requestedScopes = new HashSet<>(googleSignInOptions.b);
        idTokenRequested = googleSignInOptions.e;
        serverAuthRequested = googleSignInOptions.f;
        forceRefreshToken = googleSignInOptions.d;
        serverClientId = googleSignInOptions.g;
        account = googleSignInOptions.c;
        hostedDomain = googleSignInOptions.h;
        extensions = GoogleSignInOptions.t(googleSignInOptions.i);
        logSessionId = googleSignInOptions.j;
    }
}
