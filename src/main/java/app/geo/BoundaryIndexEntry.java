/*
 * Pairs a region id with its bounds and a list of BoundaryLodEntry records, compared by value.
 */
package app.geo;

import java.util.List;

public final class BoundaryIndexEntry {
    public final String regionId;
    public final BoundaryBounds bounds;
    public final List<BoundaryLodEntry> lods;

    /**
     * The list is stored as given rather than copied, so later changes to it change what equals
     * and hashCode return.
     */
    public BoundaryIndexEntry(String regionId, BoundaryBounds bounds, List<BoundaryLodEntry> lods) {
        this.regionId = regionId;
        this.bounds = bounds;
        this.lods = lods;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            // All three fields must be non-null here; list equality goes element by element and
            // depends on order.
            return (obj instanceof BoundaryIndexEntry) && this.regionId.equals(((BoundaryIndexEntry) obj).regionId) && this.bounds.equals(((BoundaryIndexEntry) obj).bounds) && this.lods.equals(((BoundaryIndexEntry) obj).lods);
        }
        return true;
    }

    public final int hashCode() {
        // Computes (regionId hash * 31 + bounds hash) * 31 + lods hash.
        return this.lods.hashCode() + ((this.bounds.hashCode() + (this.regionId.hashCode() * 31)) * 31);
    }

    public final String toString() {
        return "BoundaryIndexEntry(regionId=" + this.regionId + ", bounds=" + this.bounds + ", lods=" + this.lods + ")";
    }
}
