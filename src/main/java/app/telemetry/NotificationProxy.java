/*
 * Wraps a notification-service binder by passing the binder, the descriptor and an int to
 * RemoteProxy.
 */
package app.telemetry;

import android.os.IBinder;

import ipc.RemoteProxy;

public final class NotificationProxy extends RemoteProxy {
    public NotificationProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
