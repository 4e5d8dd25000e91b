/*
 * Receives incoming binder transactions for a subclass. It checks the interface token on ordinary
 * call codes and lets Binder handle system codes above LAST_CALL_TRANSACTION before its own
 * routing. The mode is fixed at construction, and the no-argument constructor sets mode 2, the
 * callback route. In that route, code 8 posts a trail event to a TrailHost handler. Codes 3, 4, 6,
 * 7 and 9 read their parcels and only reply with no exception.
 */
package ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import connection.TrailHost;

import parcel.ParcelUtils;

import support.EventDispatch;

/**
 * Base for binder stubs. Checks the interface token and hands a transaction to
 * {@link #dispatchRequest(int, Parcel, Parcel)} or {@link #dispatchExtra(int, Parcel, Parcel)}
 * depending on the mode, or handles the callback codes itself in the default mode.
 */
public abstract class RemoteStub extends Binder implements IInterface {

    public final int mode;

    public RemoteStub(String descriptor, int variant) {
        this.mode = variant;
        // attachInterface stores the descriptor that getInterfaceDescriptor returns for the token
        // checks in onTransact, and it lets a same-process queryLocalInterface find this object.
        attachInterface(this, descriptor);
    }

    public RemoteStub() {
        this.mode = 2;
    }

    @Override
    public final IBinder asBinder() {
        switch (mode) {
            default:
                return this;
        }
    }

    /**
     * By default this returns false, which tells the binder a mode 1 transaction was not handled,
     * unless a subclass overrides it.
     */
    public boolean dispatchExtra(int code, Parcel data, Parcel reply) {
        return false;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (mode) {
            case 0:
                // Codes above LAST_CALL_TRANSACTION go to Binder first. If Binder does not handle
                // them, they still fall through to this mode's dispatcher.
                if (code <= IBinder.LAST_CALL_TRANSACTION) {
                    data.enforceInterface(getInterfaceDescriptor());
                } else if (super.onTransact(code, data, reply, flags)) {
                    return true;
                }
                return dispatchRequest(code, data, reply);
            case 1:
                if (code <= IBinder.LAST_CALL_TRANSACTION) {
                    data.enforceInterface(getInterfaceDescriptor());
                } else if (super.onTransact(code, data, reply, flags)) {
                    return true;
                }
                return dispatchExtra(code, data, reply);
            default:
                if (code <= IBinder.LAST_CALL_TRANSACTION) {
                    data.enforceInterface(getInterfaceDescriptor());
                } else if (super.onTransact(code, data, reply, flags)) {
                    return true;
                }
                switch (code) {
                    case 8: {
                        signin.ParcelableTrailEvent msg = (signin.ParcelableTrailEvent) ParcelUtils.readParcelable(data, signin.ParcelableTrailEvent.CREATOR);
                        ParcelUtils.assertAllRead(data);
                        // Code 8 casts this to TrailHost, so a stub in this mode must be a
                        // TrailHost whenever code 8 arrives. The event is posted to the host's
                        // handler rather than handled on the binder thread.
                        TrailHost host = (TrailHost) this;
                        host.handler.post(new EventDispatch(host, msg));
                        break;
                    }
                    case 9: {
                        signin.ParcelableStatusEvent msg = (signin.ParcelableStatusEvent) ParcelUtils.readParcelable(data, signin.ParcelableStatusEvent.CREATOR);
                        ParcelUtils.assertAllRead(data);
                        break;
                    }
                    case 7: {
                        Status msg = (Status) ParcelUtils.readParcelable(data, Status.CREATOR);
                        GoogleSignInAccount msg2 = (GoogleSignInAccount) ParcelUtils.readParcelable(data, GoogleSignInAccount.CREATOR);
                        ParcelUtils.assertAllRead(data);
                        break;
                    }
                    case 3: {
                        com.google.android.gms.common.a_2 msg = (com.google.android.gms.common.a_2) ParcelUtils.readParcelable(data, com.google.android.gms.common.a_2.CREATOR);
                        signin.ParcelableRequest msg2 = (signin.ParcelableRequest) ParcelUtils.readParcelable(data, signin.ParcelableRequest.CREATOR);
                        ParcelUtils.assertAllRead(data);
                        break;
                    }
                    case 6: {
                        Status msg = (Status) ParcelUtils.readParcelable(data, Status.CREATOR);
                        ParcelUtils.assertAllRead(data);
                        break;
                    }
                    case 4: {
                        Status msg = (Status) ParcelUtils.readParcelable(data, Status.CREATOR);
                        ParcelUtils.assertAllRead(data);
                        break;
                    }
                    // An unrecognised code returns false without writing a reply.
                    default:
                        return false;
                }
                // Only the codes handled above reach this point, and each one gets an empty reply
                // that marks success.
                reply.writeNoException();
                return true;
        }
    }

    public abstract boolean dispatchRequest(int transactionCode, Parcel data, Parcel reply);
}
