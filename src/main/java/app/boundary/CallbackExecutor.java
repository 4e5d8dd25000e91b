package app.boundary;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.velvefen.hikely.MyApplication;

import app.status.ApiHandler;
import auth.AuthApis;
import checks.Require;
import collections.Maps;
import collections.Relay;
import app.debug.DebugSettings;
import core.KeyValue;
import core.LazyHolder;
import crypto.PasswordEncoder;
import app.trail2.ActionSheetFragment;
import download.DownloadHandler;
import events.LoginListener;
import host.ActivityHost;
import app.map2.LogLevel;
import model.ApiResponse;
import app.model.User;
import network.Request;
import app.location2.CipherHelper;
import platform.NetworkAccelerator;
import app.location2.SharedPrefs;
import signin.PlayServicesAvailability;
import util.Bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Process-wide login state: the current user, the observable login flags and a preconfigured
 * sign-in client, all set up once when the class first loads.
 */
public final class CallbackExecutor {
    public static final CallbackExecutor INSTANCE = new CallbackExecutor();
    /**
     * isLoggedIn and loggedIn refer to the same holder, as do loginStatus and loginStatusView, so
     * an update through either name is seen through both.
     */
    public static final androidx.lifecycle.D_2 isLoggedIn;
    public static final androidx.lifecycle.D_2 loggedIn;
    public static final androidx.lifecycle.D_2 loginStatus;
    public static final androidx.lifecycle.D_2 loginStatusView;
    public static LoginListener listener;
    public static LoginSource loginSource;
    public static LoginCallback pendingCallback;
    public static final PlayServicesAvailability signInClient;
    public static User userInfo;

    static {
        Boolean bool = Boolean.FALSE;
        androidx.lifecycle.D_2 loggedInData = new androidx.lifecycle.D_2(bool);
        isLoggedIn = loggedInData;
        loggedIn = loggedInData;
        Integer num = 0;
        androidx.lifecycle.D_2 statusData = new androidx.lifecycle.D_2(num);
        loginStatus = statusData;
        loginStatusView = statusData;
        SharedPreferences sharedPreferences = SharedPrefs.prefs;
        String string = sharedPreferences.getString("MyId", "");
        if (string == null) {
            string = "";
        }
        // A missing login time reads as 0, which makes the stored login count as expired.
        long loginTime = SharedPrefs.getLong("UserLoginTimeKey", 0L);
        LazyHolder remoteConfig = RemoteConfig.instance;
        int validityDays = com.bumptech.glide.f_2.p().c(60, "Vip", "LoginValidity");
        // The stored login is kept only while it is younger than the configured number of days.
        boolean valid = (System.currentTimeMillis() - loginTime) / 1000 / 3600 / 24 < validityDays;
        // Elapsed time is truncated to whole days. With a limit of 60, a login 59 days and 23
        // hours old is still valid. When expired, every stored identity value is cleared so the
        // next start does not try to restore it.
        if (!valid) {
            SharedPrefs.putString("ThirdOpenId", "");
            SharedPrefs.putString("MyId", "");
            SharedPrefs.putString("MySession", "");
            SharedPrefs.putString("MyUserInfo", "");
        }
        // Restoring needs both a stored id and an unexpired login. Missing or empty stored user
        // info leaves the user logged out.
        if (string.length() > 0 && valid) {
            String stored = SharedPrefs.prefs.getString("MyUserInfo", null);
            if (stored != null) {
                String decrypt = CipherHelper.decryptWithDefaultKey(stored);
                if (decrypt.length() > 0) {
                    kotlinx.serialization.json.b_2 json = DebugSettings.json;
                    json.getClass();
                    userInfo = (User) ((ApiResponse) json.a(decrypt,
                            (kotlinx.serialization.a_2) ApiResponse.Companion.serializer(User.Companion.serializer())))
                            .getData();
                    // The login flag is set before the session is revalidated below, so observers
                    // see the restored user without waiting for the network.
                    loggedIn.j(Boolean.TRUE);
                    int sourceIndex = SharedPrefs.getInt("login_src_key", 0);
                    // login_src_key holds the ordinal of the last login source. The default of 0
                    // picks the first entry.
                    loginSource = (LoginSource) LoginSource.entries.get(sourceIndex);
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
                            // Revalidates the stored session in silent mode with no callback.
                            loginWithSession(string2, string3, true, null);
                            LoginSource source = loginSource;
                            if (source != null) {
                                // Writes the source ordinal back under the same key it was read
                                // from.
                                SharedPrefs.putInt(source.ordinal(), "login_src_key");
                            }
                        }
                    }
                }
            }
        }
        // Derives a second options object from the base one. The scope set is adjusted first and
        // then copied into the new options.
        GoogleSignInOptions googleSignInOptions = GoogleSignInOptions.k;
        new HashSet<>();
        new HashMap<>();
        Require.notNull(googleSignInOptions);
        HashSet set = new HashSet<>(googleSignInOptions.b);
        Account account = googleSignInOptions.c;
        HashMap map = GoogleSignInOptions.t(googleSignInOptions.i);
        set.add(GoogleSignInOptions.l);
        if (set.contains(GoogleSignInOptions.o)) {
            Scope scope = GoogleSignInOptions.n;
            if (set.contains(scope)) {
                set.remove(scope);
            }
        }
        if (googleSignInOptions.d && (account == null || !set.isEmpty())) {
            set.add(GoogleSignInOptions.m);
        }
        ArrayList list = new ArrayList<>(set);
        GoogleSignInOptions googleSignInOptions2 = new GoogleSignInOptions(3, list, account, googleSignInOptions.d, googleSignInOptions.e, googleSignInOptions.f, googleSignInOptions.g, googleSignInOptions.h, map, googleSignInOptions.j);
        MyApplication myApplication = MyApplication.instance;
        Context applicationContext = com.bumptech.glide.e_2.m().getApplicationContext();
        // The handler uses the main looper, so its callbacks arrive on the UI thread.
        ApiHandler apiHandler = new ApiHandler(new com.google.android.gms.common.k_2(18), Looper.getMainLooper());
        signInClient = new PlayServicesAvailability(applicationContext, AuthApis.googleSignIn, googleSignInOptions2, apiHandler);
    }

    /**
     * Reports failure and logs the message only when it is non-empty. With a null callback nothing
     * happens, not even logging.
     */
    public static void failLogin(LoginCallback callback, String message) {
        if (callback != null) {
            callback.onResult(false);
            if (message.length() != 0) {
                com.bumptech.glide.d_2.J(LogLevel.Error, message);
            }
        }
    }

    /**
     * Succeeds at once when a user is already held, otherwise asks for a login. With a null host
     * no dialog opens and the callback is never called.
     */
    public static void ensureLogin(ActivityHost activityHost, LoginCallback callback) {
        if (userInfo != null) {
            callback.onResult(true);
        } else {
            showLoginDialog(activityHost, callback);
        }
    }

    /**
     * Returns an empty string rather than null when no user is loaded or it has no id.
     */
    public static String getUserId() {
        String lowerCase;
        User user = userInfo;
        return (user == null || (lowerCase = user.getUserId()) == null) ? "" : lowerCase;
    }

    /**
     * silent is passed only to the success handler. Failures reach the callback through the
     * failure handler.
     */
    public static void loginWithSession(String id, String session, boolean silent, LoginCallback callback) {
        Request request = ApiRequests.createLogRequest("login", Maps.of(new KeyValue("Session", session), new KeyValue("Id", id)));
        LoginHandler onSuccess = new LoginHandler(callback, silent);
        NetworkAccelerator.enqueue(request, new FailureHandler(callback, 0), onSuccess);
    }

    /**
     * The password is encoded before sending. Name is added only when non-empty.
     */
    public static void registerWithEmail(String email, String password, LoginCallback callback, String name, DownloadHandler downloadHandler) {
        KeyValue[] pairs = new KeyValue[3];
        pairs[0] = new KeyValue("Platform", "Email");
        pairs[1] = new KeyValue("Email", email);
        String encodedPassword = PasswordEncoder.encode(password);
        pairs[2] = new KeyValue("Password", encodedPassword);
        Map map = Maps.mutableOf(pairs);
        if (name.length() > 0) {
            map.put("Name", name);
        }
        // With a handler the result is reported through it, otherwise through the login callback.
        if (downloadHandler != null) {
            // This path uses a different endpoint from the callback path below.
            Request request = ApiRequests.createLogRequest("email_signup", map);
            DownloadHandler onSuccess = new DownloadHandler(2, downloadHandler);
            NetworkAccelerator.enqueue(request, new Relay(7, downloadHandler), onSuccess);
            return;
        }
        Request request = ApiRequests.createLogRequest("reg", map);
        RegisterHandler onSuccess = new RegisterHandler(callback, 0);
        NetworkAccelerator.enqueue(request, new FailureHandler(callback, 1), onSuccess);
    }

    /**
     * All five profile fields are sent exactly as the user object holds them.
     */
    public static void registerThirdParty(User user, LoginCallback callback) {
        KeyValue[] pairs = new KeyValue[5];
        String openId = user.getOpenId();
        pairs[0] = new KeyValue("OpenId", openId);
        String name = user.getName();
        pairs[1] = new KeyValue("Name", name);
        String platform = user.getPlatform();
        pairs[2] = new KeyValue("Platform", platform);
        String iconUrl = user.getIconUrl();
        pairs[3] = new KeyValue("IconUrl", iconUrl);
        Integer gender = user.getGender();
        pairs[4] = new KeyValue("Gender", gender);
        Request request = ApiRequests.createLogRequest("reg", Maps.of(pairs));
        RegisterHandler onSuccess = new RegisterHandler(callback, 0);
        NetworkAccelerator.enqueue(request, new FailureHandler(callback, 1), onSuccess);
    }

    /**
     * Does nothing when activityHost is null, so the callback is not called either.
     */
    public static void showLoginDialog(ActivityHost activityHost, LoginCallback callback) {
        if (activityHost != null) {
            ActionSheetFragment actionSheetFragment = new ActionSheetFragment();
            actionSheetFragment.resultHandler = new Bridge(3, activityHost, callback, false);
            actionSheetFragment.show(activityHost.fragmentManager(), "AccountLogin");
        }
    }
}
