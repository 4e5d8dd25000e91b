/*
 * Abstract base for stored items, carrying raw data, timestamps, flags, optional Snapshot and
 * Header parts and a child list, with identity taken from the key alone.
 */
package app.model3;

import java.util.List;

import common.ModelBase;

public abstract class BaseItem extends ModelBase {
    public byte[] data;
    public int type;
    public String key;
    public long createdAt = 0;
    public long updatedAt = 0;
    public long lastUsedAt = 0;
    public int state = 1;
    public Snapshot meta = null;
    public Header style = null;
    public long id = 0;
    public int index = 0;
    public boolean selected = false;
    public List children = null;
    public boolean hidden = false;
    public boolean deleted = false;
    public boolean pinned = false;
    public int compressionMethod = 0;
    public Header aesExtraDataRecord = null;

    public BaseItem() {
        super(0);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof BaseItem)) {
            return false;
        }
        // Equality ignores every field but key, so at this level items of different subclasses
        // with the same key compare equal.
        return this.key.equals(((BaseItem) obj).key);
    }

    @Override
    public int hashCode() {
        // A null key hashes to 0, which matches key-based equality.
        return this.key == null ? 0 : this.key.hashCode();
    }
}
