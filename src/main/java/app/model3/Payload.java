/*
 * Holds a byte array, its size and a type code that defaults to 0.
 */
package app.model3;

import common.ModelBase;

public final class Payload extends ModelBase {
    public byte[] bytes;
    public long size;
    public int type = 0;

    public Payload() {
        super(0);
    }
}
