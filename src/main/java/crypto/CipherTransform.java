/*
 * Contract for transforming a byte range of an array and returning a count.
 */
package crypto;

import net.lingala.zip4j.exception.ZipException;

public interface CipherTransform {
    int transform(int offset, byte[] data, int length) throws ZipException;
}
