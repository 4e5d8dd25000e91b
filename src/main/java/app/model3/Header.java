/*
 * Plain holder of four ints: depth, height, width and compression method.
 */
package app.model3;

import common.ModelBase;

public final class Header extends ModelBase {
    public int depth;
    public int height;
    public int width;
    public int compressionMethod;

    public Header() {
        super(0);
    }
}
