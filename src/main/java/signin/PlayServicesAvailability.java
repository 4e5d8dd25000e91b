/*
 * Works out once how usable Google Play services are for sign-in. The result is cached in a static
 * field shared by all instances.
 */
package signin;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.dynamite.DynamiteModule;

public final class PlayServicesAvailability extends GoogleApi<GoogleSignInOptions> {

    // 1 means the availability has not been determined yet
    public static int availability = 1;

    /**
     * Only the value 1 starts a check. A result of 0 stores 4. A nonzero result stores 2 when a
     * resolution intent exists or the fallback module has local version 0, and 3 otherwise. Later
     * calls return the stored value. The lock is the instance, while the cache is static.
     */
    public final synchronized int getAvailability() {
        if (availability == 1) {
            Context context = getApplicationContext();
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int isGooglePlayServicesAvailable = apiAvailability.isGooglePlayServicesAvailable(context, 12451000);
            if (isGooglePlayServicesAvailable != 0) {
                if (apiAvailability.getErrorResolutionIntent(context, isGooglePlayServicesAvailable, null) != null) {
                    availability = 2;
                } else if (DynamiteModule.getLocalVersion(context, "com.google.android.gms.auth.api.fallback") == 0) {
                    availability = 2;
                } else {
                    availability = 3;
                }
            } else {
                availability = 4;
            }
        }
        return availability;
    }

    public PlayServicesAvailability(Context context, Api<GoogleSignInOptions> api, GoogleSignInOptions options, GoogleApi.Settings settings) {
        super(context, api, options, settings);
    }
}
