/*
 * Holds level and rank as ints, and start and end times as longs.
 */
package app.model3;

import common.ModelBase;

public final class Stats extends ModelBase {
    public int level;
    public int rank;
    public long startTime;
    public long endTime;

    public Stats() {
        super(0);
    }
}
