/*
 * Holds start, end, offset and a code; the no-argument constructor sets offset to -1, while the
 * int one leaves it at 0.
 */
package app.model3;

import common.ModelBase;

public final class Snapshot extends ModelBase {
    public long end = 0;
    public int code = 0;
    public long offset;
    public long start;

    public Snapshot() {
        super(0);
        this.offset = -1L;
    }

    public Snapshot(int i) {
        super(0);
    }
}
