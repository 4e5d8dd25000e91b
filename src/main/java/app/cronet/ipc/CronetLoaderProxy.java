/*
 * Client-side stubs that turn method calls into Binder transactions. Each method fills a parcel
 * from newRequestParcel with its arguments and sends it through transactForReply with a fixed
 * transaction code. It then reads one strong binder from the reply and wraps it as an
 * IObjectWrapper. Every request writes the module name com.google.android.gms.cronet_dynamite
 * right after its first wrapper argument.
 */
package app.cronet.ipc;

import android.os.IBinder;
import android.os.Parcel;
import ipc.RemoteProxy;
import parceling.ParcelSupport;
import com.google.android.gms.dynamic.IObjectWrapper;

public final class CronetLoaderProxy extends RemoteProxy {
    public final IObjectWrapper loadDynamiteModule(IObjectWrapper context, int version) {
        // The write order here (wrapper, module name, version) must match the order in which the
        // remote side reads, because a Parcel carries no field names; reordering these writes
        // breaks decoding.
        Parcel obtainAndWriteInterfaceToken = newRequestParcel();
        ParcelSupport.writeBinderObject(obtainAndWriteInterfaceToken, context);
        obtainAndWriteInterfaceToken.writeString("com.google.android.gms.cronet_dynamite");
        obtainAndWriteInterfaceToken.writeInt(version);
        // Code 2 selects the remote operation; loadDynamiteModuleFallback builds the same request
        // and differs only in sending code 4.
        Parcel transactAndReadException = transactForReply(obtainAndWriteInterfaceToken, 2);
        IObjectWrapper result = IObjectWrapper.Stub.asInterface(transactAndReadException.readStrongBinder());
        // The reply is recycled only after its binder has been read, since a recycled parcel must
        // not be read again.
        transactAndReadException.recycle();
        return result;
    }

    public final IObjectWrapper loadDynamiteModuleFallback(IObjectWrapper context, int version) {
        Parcel obtainAndWriteInterfaceToken = newRequestParcel();
        ParcelSupport.writeBinderObject(obtainAndWriteInterfaceToken, context);
        obtainAndWriteInterfaceToken.writeString("com.google.android.gms.cronet_dynamite");
        obtainAndWriteInterfaceToken.writeInt(version);
        Parcel transactAndReadException = transactForReply(obtainAndWriteInterfaceToken, 4);
        IObjectWrapper result = IObjectWrapper.Stub.asInterface(transactAndReadException.readStrongBinder());
        transactAndReadException.recycle();
        return result;
    }

    public final IObjectWrapper initWithFlagsAndTimestamp(IObjectWrapper context, boolean enabled, long timestampMs) {
        Parcel obtainAndWriteInterfaceToken = newRequestParcel();
        ParcelSupport.writeBinderObject(obtainAndWriteInterfaceToken, context);
        obtainAndWriteInterfaceToken.writeString("com.google.android.gms.cronet_dynamite");
        // The boolean travels as an int, 1 for true and 0 for false, followed by the timestamp as
        // a 64-bit long.
        obtainAndWriteInterfaceToken.writeInt(enabled ? 1 : 0);
        obtainAndWriteInterfaceToken.writeLong(timestampMs);
        Parcel transactAndReadException = transactForReply(obtainAndWriteInterfaceToken, 7);
        IObjectWrapper result = IObjectWrapper.Stub.asInterface(transactAndReadException.readStrongBinder());
        transactAndReadException.recycle();
        return result;
    }

    public final IObjectWrapper createSecondary(IObjectWrapper primary, int i, IObjectWrapper secondary) {
        Parcel obtainAndWriteInterfaceToken = newRequestParcel();
        ParcelSupport.writeBinderObject(obtainAndWriteInterfaceToken, primary);
        obtainAndWriteInterfaceToken.writeString("com.google.android.gms.cronet_dynamite");
        obtainAndWriteInterfaceToken.writeInt(i);
        // Unlike the other calls here, a second wrapper follows the int, so this request carries
        // two binder objects.
        ParcelSupport.writeBinderObject(obtainAndWriteInterfaceToken, secondary);
        Parcel transactAndReadException = transactForReply(obtainAndWriteInterfaceToken, 8);
        IObjectWrapper result = IObjectWrapper.Stub.asInterface(transactAndReadException.readStrongBinder());
        transactAndReadException.recycle();
        return result;
    }

    public CronetLoaderProxy(IBinder iBinder, String descriptor, int i) {
        super(iBinder, descriptor, i);
    }
}
