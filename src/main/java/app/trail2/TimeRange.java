package app.trail2;

/**
 * Two choices, RANGE and ALL, with ordinals 0 and 1.
 */
public enum TimeRange {
    RANGE, ALL;

    private TimeRange() {
    }
}
