/*
 * Indexes keyed entries in an android Parcel, each framed by a header of a size int and then a key
 * int. On the write side, beginEntry patches the previous entry's size and opens a new header. On
 * the read side, skipToKey walks the headers from pos toward end. copy makes a nested index that
 * starts at the parcel's current position and shares the superclass keys, values and types. All of
 * these methods move the parcel's data position, so reads and writes on one parcel depend on the
 * order of calls.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import com.umeng.analytics.pro.A_2;

import maps.LocationListener2;

public final class ParcelIndex extends LogConfig {

    public final Parcel parcel;
    public final int start;
    public final int end;

    /**
     * pos is the offset of the next unread header; lastKey is the key read most recently, or -1
     * before any header is read.
     */
    public int pos;
    public int lastKey;

    public final String prefix;

    /**
     * headerPos is the key of the entry still being written, or -1 while none is open; offsets
     * maps each written key to the position of its size slot.
     */
    public int headerPos;

    public final SparseIntArray offsets;

    public ParcelIndex(Parcel parcel) {
        // Covers the parcel from its current data position up to dataSize, with three new
        // LocationListener2(0) objects.
        this(parcel, parcel.dataPosition(), parcel.dataSize(),
            "", new LocationListener2(0), new LocationListener2(0), new LocationListener2(0));
    }

    public ParcelIndex(Parcel parcel, int start, int end, String prefix,
                LocationListener2 keys, LocationListener2 values, LocationListener2 types) {
        super(keys, values, types);
        headerPos = -1;
        offsets = new SparseIntArray();
        lastKey = -1;
        this.parcel = parcel;
        this.start = start;
        this.end = end;
        this.pos = start;
        this.prefix = prefix;
    }

    @Override
    public ParcelIndex copy() {
        Parcel parcel = this.parcel;
        int start = parcel.dataPosition();
        // After skipToKey finds a key, the parcel sits just past that key int and pos is already
        // at the entry's end, so the child spans exactly that entry's body; if nothing was read,
        // it reaches the parent's end.
        int end = this.pos == this.start ? this.end : this.pos;
        String prefix = A_2.m(new StringBuilder(), this.prefix, "  ");
        LocationListener2 keys = this.keys;
        LocationListener2 values = this.values;
        LocationListener2 types = this.types;
        return new ParcelIndex(parcel, start, end, prefix, keys, values, types);
    }

    @Override
    public boolean skipToKey(int key) {
        while (this.pos < this.end) {
            int currentKey = this.lastKey;
            if (currentKey == key) {
                return true;
            }
            // Keys are compared as decimal strings: with lastKey 3 and key 12, "3" sorts after
            // "12" and the search stops with false; with lastKey 12 and key 3 it keeps scanning.
            if (String.valueOf(currentKey).compareTo(String.valueOf(key)) > 0)
                return false;

            int p = this.pos;
            Parcel parcel = this.parcel;
            parcel.setDataPosition(p);
            // The size counts its own 8-byte header, because beginEntry measures from the size
            // slot, so adding it to pos lands on the next header.
            int size = parcel.readInt();
            this.lastKey = parcel.readInt();
            this.pos += size;
        }
        // Reached end: true only if the last header read carries the key.
        return this.lastKey == key;
    }

    @Override
    public void beginEntry(int key) {
        int endPos = this.headerPos;
        SparseIntArray offsets = this.offsets;
        Parcel parcel = this.parcel;
        if (endPos >= 0) {
            // Backpatch: a header at 100 with data ending at 140 gets size 40 written at 100, and
            // then the position returns to 140 so writing continues.
            int idx = offsets.get(endPos);
            int endPosition = parcel.dataPosition();
            parcel.setDataPosition(idx);
            parcel.writeInt(endPosition - idx);
            parcel.setDataPosition(endPosition);
        }

        this.headerPos = key;
        // A repeated key overwrites its earlier offset, and the placeholder 0 stays until the next
        // beginEntry fills it.
        offsets.put(key, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(key);
    }
}
