package app.map.search;

import java.util.Comparator;


/** Orders by the base comparator, breaking ties by the original index. */
public final class PairComparator implements Comparator {
  public final Comparator comparator;

  public PairComparator(Comparator baseComparator) {
    this.comparator = baseComparator;
  }

  /**
   * Equal base ranks fall back to the original index, so the order stays stable. The objects must
   * be RankedResult, or the cast throws.
   */
  @Override
  public final int compare(Object obj, Object obj2) {
    int compare = comparator.compare(obj, obj2);
    if (compare != 0) {
      return compare;
    }
    return Integer.compare(
        ((RankedResult) obj).originalIndex, ((RankedResult) obj2).originalIndex);
  }
}
