/*
 * Holds the app-wide login state and the requests that change it, all through static members. The
 * static initializer restores an earlier login from shared preferences. Once the stored login is
 * older than the allowed number of days, it clears the stored credentials. Otherwise it decrypts
 * and decodes the saved user into userInfo, sets loggedIn and, when an id and session are stored,
 * refreshes the session with a silent login request. Callers gate features with ensureLogin, which
 * answers at once when userInfo is set and otherwise opens the login sheet. The register and login
 * methods build form maps and post them through NetworkTasks with success and error handlers that
 * receive the caller's callback.
 */
package app.boundary;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.velvefen.hikely.MyApplication;

import app.debug.DebugSettings;
import app.trail2.ActionSheetFragment;
import app.callbacks.CaseDispatcher;
import events.LoginListener;
import app.map2.LogLevel;
import app.model.PostDetailResponse;
import app.model.User;
import app.request.ApiRequest;
import app.location2.CipherHelper;
import app.location2.NetworkTasks;
import app.location2.SharedPrefs;
import app.util.PasswordEncodingKt;
import util.Bridge;
import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public final class CallbackExecutor {
    public static final CallbackExecutor INSTANCE = new CallbackExecutor();
    public static final MutableLiveData<Boolean> isLoggedIn;
    public static final MutableLiveData<Boolean> loggedIn;
    public static final MutableLiveData<Integer> loginStatus;
    public static final MutableLiveData<Integer> loginStatusView;
    public static LoginListener listener;
    public static LoginSource loginSource;
    public static PermissionCallback pendingCallback;
    public static final GoogleSignInClient signInClient;
    /**
     * Null until a login is restored or completed; ensureLogin and getUserId treat null as signed
     * out.
     */
    public static User userInfo;

    static {
        Boolean bool = Boolean.FALSE;
        MutableLiveData<Boolean> loggedInData = new MutableLiveData<>(bool);
        // isLoggedIn and loggedIn get the same LiveData object, so a value set through either
        // reaches observers of both; loginStatus and loginStatusView likewise share one object.
        isLoggedIn = loggedInData;
        loggedIn = loggedInData;
        Integer num = 0;
        MutableLiveData<Integer> statusData = new MutableLiveData<>(num);
        loginStatus = statusData;
        loginStatusView = statusData;
        SharedPreferences sharedPreferences = SharedPrefs.prefs;
        // Read before the expiry check, so this local copy stays non-empty even after an expired
        // login clears the key; that is why the restore condition below also requires valid.
        String string = sharedPreferences.getString("MyId", "");
        if (string == null) {
            string = "";
        }
        // Defaults to 0 when no login time is stored, which makes the elapsed time span decades
        // and marks the login expired.
        long loginTime = SharedPrefs.getLong("UserLoginTimeKey", 0L);
        RemoteConfig remoteConfig = com.bumptech.glide.f_2.p();
        int validityDays = com.bumptech.glide.f_2.p().c(60, "Vip", "LoginValidity");
        // The stored login is kept only while it is younger than the configured number of days.
        boolean valid = (System.currentTimeMillis() - loginTime) / 1000 / 3600 / 24 < validityDays;
        // Example with validityDays 60: a login 59.9 days old truncates to 59 through the integer
        // divisions and stays valid, while one 60 days old gives 60 and is cleared, including the
        // id, session and user-info keys the restore path reads.
        if (!valid) {
            SharedPrefs.putString("ThirdOpenId", "");
            SharedPrefs.putString("MyId", "");
            SharedPrefs.putString("MySession", "");
            SharedPrefs.putString("MyUserInfo", "");
        }
        if (string.length() > 0 && valid) {
            String stored = SharedPrefs.prefs.getString("MyUserInfo", null);
            if (stored != null) {
                // An empty decryption result skips the restore and leaves the user signed out.
                String decrypt = CipherHelper.decryptWithDefaultKey(stored);
                if (decrypt.length() > 0) {
                    kotlinx.serialization.json.Json json = DebugSettings.json;
                    json.getClass();
                    // The stored text is a PostDetailResponse wrapping a User; only its detail is
                    // kept.
                    userInfo = (User) ((PostDetailResponse) json.decodeFromString(
                            PostDetailResponse.Companion.serializer(User.Companion.serializer()), decrypt))
                            .getDetail();
                    loggedIn.setValue(Boolean.TRUE);
                    int sourceIndex = SharedPrefs.getInt("login_src_key", 0);
                    // The stored ordinal indexes the LoginSource entries; with nothing stored it
                    // falls back to index 0, the first entry.
                    loginSource = (LoginSource) LoginSource.getEntries().get(sourceIndex);
                    String string2 = SharedPrefs.prefs.getString("MyId", "");
                    if (string2 == null) {
                        string2 = "";
                    }
                    if (string2.length() > 0) {
                        String string3 = SharedPrefs.prefs.getString("MySession", "");
                        if (string3 == null) {
                            string3 = "";
                        }
                        if (string3.length() > 0) {
                            // Silent refresh with no callback, so its outcome reaches only the
                            // handlers built in loginWithSession; userInfo and loggedIn are
                            // already set before any response arrives.
                            loginWithSession(string2, string3, true, null);
                            LoginSource source = loginSource;
                            if (source != null) {
                                SharedPrefs.putInt(source.ordinal(), "login_src_key");
                            }
                        }
                    }
                }
            }
        }
        // The default sign-in options with the e-mail scope requested.
        GoogleSignInOptions googleSignInOptions2 = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        MyApplication myApplication = MyApplication.instance;
        Context applicationContext = com.bumptech.glide.e_2.m().getApplicationContext();
        // Uses the application context, since no activity is at hand during class initialization.
        signInClient = GoogleSignIn.getClient(applicationContext, googleSignInOptions2);
    }

    /**
     * A null callback skips both the failure result and the log; an empty message skips only the
     * error-level log.
     */
    public static void failLogin(PermissionCallback callback, String message) {
        if (callback != null) {
            callback.onResult(false);
            if (message.length() != 0) {
                com.bumptech.glide.d_2.J(LogLevel.Error, message);
            }
        }
    }

    /**
     * With no user and a null host, showLoginDialog shows nothing, so the callback is never
     * called.
     */
    public static void ensureLogin(FragmentActivity activityHost, PermissionCallback callback) {
        if (userInfo != null) {
            callback.onResult(true);
        } else {
            showLoginDialog(activityHost, callback);
        }
    }

    /**
     * Returns an empty string instead of null when no user is signed in or the user has no id.
     */
    public static String getUserId() {
        String lowerCase;
        User user = userInfo;
        return (user == null || (lowerCase = user.getId()) == null) ? "" : lowerCase;
    }

    /**
     * Posts the id and session to the login endpoint; the silent flag goes only to the success
     * handler, and the error handler gets the callback with 0 where the registration paths pass 1.
     */
    public static void loginWithSession(String id, String session, boolean silent, PermissionCallback callback) {
        ApiRequest request = ApiRequests.INSTANCE.createLogRequest("login", MapsKt.mapOf(new Pair<>("Session", session), new Pair<>("Id", id)));
        UserInfoCallback onSuccess = new UserInfoCallback(callback, silent);
        NetworkTasks.INSTANCE.postForm(request, new UserInfoErrorHandler(callback, 0), onSuccess);
    }

    /**
     * The map is mutable because Name is added after it is built, and only when non-empty; the
     * password is sent encoded, not as given.
     */
    public static void registerWithEmail(String email, String password, PermissionCallback callback, String name, CaseDispatcher downloadHandler) {
        Pair[] pairs = new Pair[3];
        pairs[0] = new Pair<>("Platform", "Email");
        pairs[1] = new Pair<>("Email", email);
        String encodedPassword = PasswordEncodingKt.encodePassword(password);
        pairs[2] = new Pair<>("Password", encodedPassword);
        Map map = MapsKt.mutableMapOf(pairs);
        if (name.length() > 0) {
            map.put("Name", name);
        }
        // With a handler the result is reported through it, otherwise through the login callback.
        if (downloadHandler != null) {
            // On this path the callback is unused; both handlers are built around downloadHandler.
            ApiRequest request = ApiRequests.INSTANCE.createLogRequest("email_signup", map);
            CaseDispatcher onSuccess = new CaseDispatcher(2, downloadHandler);
            NetworkTasks.INSTANCE.postForm(request, new Relay(7, downloadHandler), onSuccess);
            return;
        }
        // Without a handler the fields go to the reg endpoint with the same handlers as
        // registerThirdParty.
        ApiRequest request = ApiRequests.INSTANCE.createLogRequest("reg", map);
        LoginHandler onSuccess = new LoginHandler(callback, 0);
        NetworkTasks.INSTANCE.postForm(request, new UserInfoErrorHandler(callback, 1), onSuccess);
    }

    /**
     * Registers from a third-party profile: five fields taken from user, gender as an Integer,
     * posted to reg.
     */
    public static void registerThirdParty(User user, PermissionCallback callback) {
        Pair[] pairs = new Pair[5];
        String openId = user.getOpenId();
        pairs[0] = new Pair<>("OpenId", openId);
        String name = user.getName();
        pairs[1] = new Pair<>("Name", name);
        String platform = user.getPlatform();
        pairs[2] = new Pair<>("Platform", platform);
        String iconUrl = user.getIcon();
        pairs[3] = new Pair<>("IconUrl", iconUrl);
        Integer gender = user.getGender();
        pairs[4] = new Pair<>("Gender", gender);
        ApiRequest request = ApiRequests.INSTANCE.createLogRequest("reg", MapsKt.mapOf(pairs));
        LoginHandler onSuccess = new LoginHandler(callback, 0);
        NetworkTasks.INSTANCE.postForm(request, new UserInfoErrorHandler(callback, 1), onSuccess);
    }

    public static void showLoginDialog(FragmentActivity activityHost, PermissionCallback callback) {
        if (activityHost != null) {
            ActionSheetFragment actionSheetFragment = new ActionSheetFragment();
            // The sheet's result goes to a Bridge holding the host and the caller's callback.
            actionSheetFragment.resultHandler = new Bridge(3, activityHost, callback, false);
            actionSheetFragment.show(activityHost.getSupportFragmentManager(), "AccountLogin");
        }
    }

    /** The signed-in user's id for event reports, as {@link #getUserId()}. */
    public static String currentScreen() {
        return getUserId();
    }
}
