/*
 * Item that adds a blob, a count and an offset, and compares by exact class, key and effective
 * offset.
 */
package app.model3;

import java.util.Objects;

public final class KeyedItem extends BaseItem {
    public byte[] blob;
    public int count;
    public long offset;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass() || !super.equals(obj)) {
            return false;
        }
        KeyedItem keyedItem = (KeyedItem) obj;
        Snapshot meta = this.meta;
        Snapshot otherMeta = keyedItem.meta;
        // The effective offset is meta.offset when meta exists, else the item's own offset; for
        // example, an item with null meta and offset 5 equals one whose meta.offset is 5.
        if ((meta != null ? meta.offset : this.offset) != (otherMeta != null ? otherMeta.offset : keyedItem.offset)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Snapshot meta = this.meta;
        // Hashes the same key and effective offset that equals compares, so equal items hash
        // alike.
        return Objects.hash(this.key, Long.valueOf(meta != null ? meta.offset : this.offset));
    }

    @Override
    public final String toString() {
        return this.key;
    }
}
