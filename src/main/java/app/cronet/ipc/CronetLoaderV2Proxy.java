/*
 * Client stubs for a second loader interface. Both calls send a wrapper, the module name
 * com.google.android.gms.cronet_dynamite, an int and a second wrapper, then unwrap the single
 * binder in the reply as an IObjectWrapper. The two methods build identical requests and differ
 * only in transaction code, 2 or 3.
 */
package app.cronet.ipc;

import android.os.IBinder;
import android.os.Parcel;
import ipc.RemoteProxy;
import parceling.ParcelSupport;
import com.google.android.gms.dynamic.IObjectWrapper;

public final class CronetLoaderV2Proxy extends RemoteProxy {
    public final IObjectWrapper loadDynamiteModuleWithContext(IObjectWrapper primary, int i, IObjectWrapper secondary) {
        Parcel obtainAndWriteInterfaceToken = newRequestParcel();
        ParcelSupport.writeBinderObject(obtainAndWriteInterfaceToken, primary);
        obtainAndWriteInterfaceToken.writeString("com.google.android.gms.cronet_dynamite");
        obtainAndWriteInterfaceToken.writeInt(i);
        ParcelSupport.writeBinderObject(obtainAndWriteInterfaceToken, secondary);
        // This code 2 request has a different layout from the code 2 request in CronetLoaderProxy,
        // which sends no second wrapper, so each proxy must be built on the binder of its own
        // interface.
        Parcel transactAndReadException = transactForReply(obtainAndWriteInterfaceToken, 2);
        IObjectWrapper result = IObjectWrapper.Stub.asInterface(transactAndReadException.readStrongBinder());
        transactAndReadException.recycle();
        return result;
    }

    public final IObjectWrapper loadDynamiteModuleWithContextFallback(IObjectWrapper primary, int i, IObjectWrapper secondary) {
        Parcel obtainAndWriteInterfaceToken = newRequestParcel();
        ParcelSupport.writeBinderObject(obtainAndWriteInterfaceToken, primary);
        obtainAndWriteInterfaceToken.writeString("com.google.android.gms.cronet_dynamite");
        obtainAndWriteInterfaceToken.writeInt(i);
        ParcelSupport.writeBinderObject(obtainAndWriteInterfaceToken, secondary);
        // Code 3 sends the same fields in the same order as the call above.
        Parcel transactAndReadException = transactForReply(obtainAndWriteInterfaceToken, 3);
        IObjectWrapper result = IObjectWrapper.Stub.asInterface(transactAndReadException.readStrongBinder());
        transactAndReadException.recycle();
        return result;
    }

    public CronetLoaderV2Proxy(IBinder iBinder, String descriptor, int i) {
        super(iBinder, descriptor, i);
    }
}
