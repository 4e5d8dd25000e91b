package crypto;

import errors.ArchiveException;

public interface CipherTransform {
    /**
     * Works on data[offset, offset + length) in place and returns a byte count.
     */
    int transform(int offset, byte[] data, int length) throws ArchiveException;
}
