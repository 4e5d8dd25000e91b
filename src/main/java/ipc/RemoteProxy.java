/*
 * Sends binder transactions to a remote object on behalf of concrete proxies. newRequestParcel
 * writes the interface token, then transact or transactForReply sends the parcel and rethrows any
 * exception the remote side wrote into the reply.
 */
package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base for binder proxies that forward transactions to a remote IBinder.
 */
public abstract class RemoteProxy implements IInterface {

    public final int kind;
    public final IBinder remote;
    public final String descriptor;

    public RemoteProxy(IBinder remote, String descriptor, int role) {
        this.kind = role;
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        switch (kind) {
            default:
                return remote;
        }
    }

    /**
     * Both parcels are recycled in finally, so the caller must not use data after this call, even
     * when it throws.
     */
    public void transact(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    public Parcel transactForReply(Parcel data, int code) {
        // A RemoteException is passed on unchecked
        try {
            Parcel reply = Parcel.obtain();
            try {
                remote.transact(code, data, reply, 0);
                reply.readException();
                // The reply is returned unrecycled, so the caller must recycle it. It is recycled
                // here only when a RuntimeException escapes.
                return reply;
            } catch (RuntimeException e) {
                reply.recycle();
                throw e;
            } finally {
                data.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public Parcel newRequestParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * The cast to T is unchecked, so any Throwable, including a checked one, is thrown as it is
     * without being declared or wrapped.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
