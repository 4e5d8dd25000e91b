/*
 * Saved view state that stores a SparseArray of Parcelables after the superclass state.
 * writeToParcel and the Parcel constructor must agree on the order: count, key array, then value
 * array.
 */
package app.compat.coordinator;

import A0.SavedStateCreator;

import androidx.customview.view.AbsSavedState;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

final public class SavedState extends AbsSavedState {
	public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator(1);
	public SparseArray sparseValues;
	public SavedState(Parcelable parcelable) {
		super(parcelable);
	}
	public SavedState(Parcel parcel, ClassLoader classLoader) {
		super(parcel, classLoader);
		int size = parcel.readInt();
		int[] keys = new int[size];
		parcel.readIntArray(keys);
		Parcelable[] array = parcel.readParcelableArray(classLoader);
		// A state written with null sparseValues has size 0, so it reads back as an empty array
		// rather than null.
		sparseValues = new SparseArray(size);
		for (int i = 0; i < size; ++ i) {
			sparseValues.append(keys[i], array[i]);
		}
	}
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		int size = sparseValues != null ? sparseValues.size() : 0;
		parcel.writeInt(size);
		int[] keys = new int[size];
		Parcelable[] array = new Parcelable[size];
		for (int i = 0; i < size; ++ i) {
			keys[i] = sparseValues.keyAt(i);
			// Every value must be a Parcelable, or this cast throws.
			array[i] = (Parcelable)sparseValues.valueAt(i);
		}
		parcel.writeIntArray(keys);
		parcel.writeParcelableArray(array, flags);
	}
}
