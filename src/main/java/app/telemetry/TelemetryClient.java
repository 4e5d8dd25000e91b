/*
 * Binder client for the client telemetry service, built on the base class a_2. It supplies the
 * constant, features, descriptor and start action that a_2 reads, and wraps the bound IBinder in a
 * TelemetryProxy. Unlike the notification client, it fixes the int argument at 270 and keeps a
 * ClientCallbacks. It also returns a Bundle from g().
 */
package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import apifeatures.Features;

import clientconfig.ClientSettings;

import connection.ConnectionManager;

import logging.ClientCallbacks;

public final class TelemetryClient extends com.google.android.gms.common.internal.a_2 {
    /**
     * In this class it is dereferenced only by g().
     */
    public final ClientCallbacks callbacks;

    @Override // com.google.android.gms.common.internal.a_2
    public final int a() {
        return 203400000;
    }

    @Override // com.google.android.gms.common.internal.a_2
    public final com.google.android.gms.common.c_2[] f() {
        return Features.features;
    }

    @Override // com.google.android.gms.common.internal.a_2
    public final String j() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override // com.google.android.gms.common.internal.a_2
    public final String k() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override // com.google.android.gms.common.internal.a_2
    public final boolean l() {
        return true;
    }

    public TelemetryClient(Context context, Looper looper, ClientSettings clientSettings, ClientCallbacks callbacks, ConnectionManager manager, ConnectionManager failureManager) {
        // The two ConnectionManager arguments fill the base class's connection-callback and
        // failure-listener slots, and 270 takes the place of a caller-supplied int.
        super(context, looper, 270, clientSettings, manager, failureManager);
        this.callbacks = callbacks;
    }

    @Override // com.google.android.gms.common.internal.a_2
    public final Bundle g() {
        // getClass on a null callbacks throws a NullPointerException; otherwise each call returns
        // a new empty Bundle.
        this.callbacks.getClass();
        return new Bundle();
    }

    @Override // com.google.android.gms.common.internal.a_2
    public final IInterface c(IBinder iBinder) {
        TelemetryProxy telemetryProxy;
        if (iBinder == null) {
            telemetryProxy = null;
        } else {
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
            // Reuses an in-process TelemetryProxy, or else wraps the binder in a new one with the
            // same descriptor and 1; a null binder gives null.
            if (queryLocalInterface instanceof TelemetryProxy) {
                telemetryProxy = (TelemetryProxy) queryLocalInterface;
            } else {
                telemetryProxy = new TelemetryProxy(iBinder, "com.google.android.gms.common.internal.service.IClientTelemetryService", 1);
            }
        }
        return telemetryProxy;
    }
}
