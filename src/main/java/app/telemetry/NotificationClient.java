/*
 * Binder client for the notification telemetry service, built on the base class a_2. It supplies
 * the constant, feature list, service descriptor and start action that a_2 asks for, and turns the
 * bound IBinder into a proxy. The constructor passes every argument, including the int, straight
 * to a_2.
 */
package app.telemetry;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import apifeatures.Features;

import app.status.ConnectionCallbacks;
import app.status.ConnectionFailedListener;

import clientconfig.ClientSettings;

public final class NotificationClient extends com.google.android.gms.common.internal.a_2 {
    @Override // com.google.android.gms.common.internal.a_2
    public final int a() {
        return 253600000;
    }

    @Override // com.google.android.gms.common.internal.a_2
    public final com.google.android.gms.common.c_2[] f() {
        return Features.features;
    }

    @Override // com.google.android.gms.common.internal.a_2
    public final String j() {
        // This descriptor must match the one used in c, or the local-interface lookup there cannot
        // find an in-process implementation.
        return "com.google.android.gms.common.internal.service.IClientNotificationTelemetryService";
    }

    @Override // com.google.android.gms.common.internal.a_2
    public final String k() {
        return "com.google.android.gms.common.telemetry.notification.service.START";
    }

    @Override // com.google.android.gms.common.internal.a_2
    public final boolean l() {
        return true;
    }

    public NotificationClient(Context context, Looper looper, int i, ClientSettings clientSettings, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener failedListener) {
        super(context, looper, i, clientSettings, connectionCallbacks, failedListener);
    }

    @Override // com.google.android.gms.common.internal.a_2
    public final IInterface c(IBinder iBinder) {
        NotificationProxy telemetryProxy;
        // A null binder yields null rather than a proxy.
        if (iBinder == null) {
            telemetryProxy = null;
        } else {
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientNotificationTelemetryService");
            // An in-process object that is already a NotificationProxy is reused; otherwise the
            // binder is wrapped in a new proxy with the same descriptor and 1.
            if (queryLocalInterface instanceof NotificationProxy) {
                telemetryProxy = (NotificationProxy) queryLocalInterface;
            } else {
                telemetryProxy = new NotificationProxy(iBinder, "com.google.android.gms.common.internal.service.IClientNotificationTelemetryService", 1);
            }
        }
        return telemetryProxy;
    }
}
