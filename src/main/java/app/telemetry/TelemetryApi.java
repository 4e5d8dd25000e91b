/*
 * Creates the client telemetry API descriptor once, at class load, from its name, a ClientFactory
 * built with 5 and a k_2 built with 17. Each instance passes everything to SatelliteState.
 */
package app.telemetry;

import android.content.Context;

import com.google.android.gms.common.k_2;

import binding.ToolbarBinding;

import builders.ClientFactory;

import app.status.ApiHandler;
import app.status.Defaults;
import app.status.SatelliteState;

public final class TelemetryApi extends SatelliteState {
    public static final ToolbarBinding API;

    static {
        k_2 clientKey = new k_2(17);
        ClientFactory clientFactory = new ClientFactory(5);
        API = new ToolbarBinding("ClientTelemetry.API", clientFactory, clientKey);
    }

    public TelemetryApi(Context context, ToolbarBinding api, Defaults defaults, ApiHandler apiHandler) {
        super(context, api, defaults, apiHandler);
    }
}
