/*
 * Parcelable creator that restores SavedState. Both createFromParcel forms hand the parcel to
 * SavedState's constructor, the one-argument form passing a null class loader. newArray returns an
 * array of nulls of the requested size.
 */
package A0;

import android.os.Parcel;
import android.os.Parcelable;

import app.compat.coordinator.SavedState;

/**
 * Rebuilds a coordinator layout's saved state from a parcel; kind 1 is the only kind made.
 */
public final class SavedStateCreator implements Parcelable.ClassLoaderCreator<SavedState> {
    public final int kind;

    public SavedStateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public SavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
        return new SavedState(parcel, classLoader);
    }

    @Override
    public SavedState createFromParcel(Parcel parcel) {
        return new SavedState(parcel, null);
    }

    @Override
    public SavedState[] newArray(int size) {
        return new SavedState[size];
    }
}
