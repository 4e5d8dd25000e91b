package app.map.search;

import java.util.Comparator;

import app.fragment.BaseComparator;
import app.sdk.DrawableUtils;

/** Orders by the base comparator, breaking ties by the original index. */
public final class PairComparator implements Comparator {
  public final BaseComparator comparator;

  public PairComparator(BaseComparator baseComparator) {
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
    return DrawableUtils.compareInts(
        ((RankedResult) obj).originalIndex, ((RankedResult) obj2).originalIndex);
  }
}
