/*
 * One comparator whose kind picks the element type and order. Kinds 0 and 1 order milestones by
 * sort key, largest first. Kinds 2 to 4 order IdentifiedItem by id, smallest first. Kind 5 orders
 * offline trails by download time, newest first. Any other kind orders BoundaryCacheRecord by
 * creation time, newest first. It is raw, so elements of the wrong type throw ClassCastException.
 */
package app.boundary;

import java.util.Comparator;

import model.IdentifiedItem;
import app.model.Milestone;

public final class MilestoneSorter implements Comparator {
    public final int kind;

    public MilestoneSorter(int i) {
        this.kind = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // Arguments are swapped, obj2 before obj, to give descending order; compareValues
                // ranks null below any value.
                return kotlin.comparisons.ComparisonsKt.compareValues(((Milestone) obj2).getSortKey(), ((Milestone) obj).getSortKey());
            case 1:
                return kotlin.comparisons.ComparisonsKt.compareValues(((Milestone) obj2).getSortKey(), ((Milestone) obj).getSortKey());
            case 2:
                return kotlin.comparisons.ComparisonsKt.compareValues(((IdentifiedItem) obj).id, ((IdentifiedItem) obj2).id);
            case 3:
                return kotlin.comparisons.ComparisonsKt.compareValues(((IdentifiedItem) obj).id, ((IdentifiedItem) obj2).id);
            case 4:
                return kotlin.comparisons.ComparisonsKt.compareValues(((IdentifiedItem) obj).id, ((IdentifiedItem) obj2).id);
            case 5:
                OfflineTrailMeta offlineTrailMeta = ((OfflineTrailInfo) obj2).meta;
                // A trail without meta counts as downloaded at 0. Example: A at 200 and B without
                // meta give compareValues(0, 200), a negative result, so A sorts before B.
                Long downloadedAt = offlineTrailMeta != null ? offlineTrailMeta.getDownloadedAt() : 0L;
                OfflineTrailMeta offlineTrailMeta2 = ((OfflineTrailInfo) obj).meta;
                return kotlin.comparisons.ComparisonsKt.compareValues(downloadedAt, offlineTrailMeta2 != null ? offlineTrailMeta2.getDownloadedAt() : 0L);
            default:
                return kotlin.comparisons.ComparisonsKt.compareValues(((BoundaryCacheRecord) obj2).getCreatedAt(), ((BoundaryCacheRecord) obj).getCreatedAt());
        }
    }
}
