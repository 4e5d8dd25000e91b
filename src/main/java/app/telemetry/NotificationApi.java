/*
 * Creates the notification-telemetry API descriptor once, at class load, from its name, a
 * ClientFactory built with 4 and a k_2 built with 17. Each instance passes its context,
 * descriptor, defaults and handler to SatelliteState.
 */
package app.telemetry;

import android.content.Context;

import com.google.android.gms.common.k_2;

import binding.ToolbarBinding;

import builders.ClientFactory;

import app.status.ApiHandler;
import app.status.Defaults;
import app.status.SatelliteState;

import logging.ClientApi;

public final class NotificationApi extends SatelliteState implements ClientApi {
    public static final ToolbarBinding API;

    static {
        k_2 clientKey = new k_2(17);
        ClientFactory clientFactory = new ClientFactory(4);
        API = new ToolbarBinding("ClientNotification.API", clientFactory, clientKey);
    }

    public NotificationApi(Context context, ToolbarBinding api, Defaults defaults, ApiHandler apiHandler) {
        super(context, api, defaults, apiHandler);
    }
}
