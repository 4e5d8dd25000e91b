/*
 * Holds a single long duration on top of ModelBase.
 */
package app.model3;

import common.ModelBase;

public final class Timing extends ModelBase {
    public long duration;

    public Timing() {
        super(0);
    }
}
