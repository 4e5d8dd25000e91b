/*
 * Value record of an offset, a length and a vertex count, with field-by-field equality.
 */
package app.geo;

import app.fragment.FragmentUtils;

public final class BoundaryLodEntry {
    public final long offset;
    public final int length;
    public final int vertexCount;

    /**
     * offset is a long while length is an int, so length cannot exceed Integer.MAX_VALUE even when
     * the offset can.
     */
    public BoundaryLodEntry(long offset, int length, int vertexCount) {
        this.offset = offset;
        this.length = length;
        this.vertexCount = vertexCount;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BoundaryLodEntry)) {
            return false;
        }
        BoundaryLodEntry boundaryLodEntry = (BoundaryLodEntry) obj;
        return this.offset == boundaryLodEntry.offset && this.length == boundaryLodEntry.length && this.vertexCount == boundaryLodEntry.vertexCount;
    }

    public final int hashCode() {
        // Long.hashCode XORs the offset's high and low 32 bits before the multiply, so offset 1
        // and offset 2^32 both hash to 1; the vertex count's hash is added last.
        return Integer.hashCode(this.vertexCount) + FragmentUtils.hashIntCombo(this.length, Long.hashCode(this.offset) * 31, 31);
    }

    public final String toString() {
        return "BoundaryLodEntry(offset=" + this.offset + ", length=" + this.length + ", vertexCount=" + this.vertexCount + ")";
    }
}
