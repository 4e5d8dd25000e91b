/*
 * Static helpers for binder proxies; the private constructor stops anyone from creating an
 * instance.
 */
package parceling;

import android.os.IInterface;
import android.os.Parcel;

/**
 * Parcel writing shared by the binder proxies.
 */
public final class ParcelSupport {
    private ParcelSupport() {
    }

    /** Writes the object's binder, or a null binder for a null object. */
    public static void writeBinderObject(Parcel parcel, IInterface object) {
        // A null binder written here is read back as null by readStrongBinder.
        parcel.writeStrongBinder(object == null ? null : object.asBinder());
    }
}
