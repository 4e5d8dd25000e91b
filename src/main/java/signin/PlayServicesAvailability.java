package signin;

import android.content.Context;

import api.ApiClient;
import app.status.ApiHandler;
import app.status.Defaults;

import binding.ToolbarBinding;

import com.google.android.gms.common.GoogleApiAvailability;

import util.ContextUtils;

public final class PlayServicesAvailability extends ApiClient {

    // 1 means the availability has not been determined yet
    public static int availability = 1;

    /**
     * The result is cached in a static field, so the check runs once per process. Synchronized
     * stops two first callers from both running it. Outcomes: 4 when the check returns 0, 2 when a
     * resolution intent or the fallback check passes, otherwise 3.
     */
    public final synchronized int getAvailability() {
        if (availability == 1) {
            Context context = this.context;
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int isGooglePlayServicesAvailable = apiAvailability.isGooglePlayServicesAvailable(context, 12451000);
            if (isGooglePlayServicesAvailable != 0) {
                if (apiAvailability.getErrorResolutionIntent(context, isGooglePlayServicesAvailable, null) != null) {
                    availability = 2;
                } else if (ContextUtils.check(context, "com.google.android.gms.auth.api.fallback") == 0) {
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

    public PlayServicesAvailability(Context context, ToolbarBinding api, Defaults options, ApiHandler settings) {
        super(context, api, options, settings);
    }
}
