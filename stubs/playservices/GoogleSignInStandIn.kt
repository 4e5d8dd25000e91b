// Stand-in for Google Play services' sign-in (a sign-in service, not rebuilt). The served
// play-services-auth client runs here, but finds no Play services on this machine: its
// silentSignIn fails with API_NOT_AVAILABLE and its sign-in intent ends cancelled. What the
// service's account picker leaves behind when the user picks an account is the account saved in
// the library's own sign-in storage, for the options the app asked with; this does that, and the
// served GoogleSignInClient then answers from it.
package playservices

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.internal.Storage
import org.json.JSONArray
import org.json.JSONObject

/**
 * The saved account grants only openid, email and profile, with no ID token, whatever the client's
 * options ask; a real Play services sign-in returns the requested scopes and token.
 */
object GoogleSignInStandIn {
    /** The user picks the Google account [id] ([email], [name], [photoUrl]) for the app's [client]. */
    fun pickAccount(client: GoogleSignInClient, id: String, email: String, name: String, photoUrl: String) {
        // The account as the library stores it; its sign-in stays good for an hour
        val account = GoogleSignInAccount.zab(JSONObject().put("id", id).put("email", email)
            .put("displayName", name).put("photoUrl", photoUrl).put("obfuscatedIdentifier", id)
            .put("expirationTime", System.currentTimeMillis() / 1000 + 3600)
            .put("grantedScopes", JSONArray(listOf("openid", "email", "profile"))).toString())!!
        Storage.getInstance(client.applicationContext).saveDefaultGoogleSignInAccount(account, client.apiOptions)
    }
}
