/*
 * Encrypts or decrypts a byte range in place in counter mode. Each 16-byte slice of data is XORed
 * with a keystream block, made by running aesEngine's round tables over a counter block built from
 * the running counter. Before a slice is XORed, its incoming bytes are copied into outputBuffer,
 * which is flushed before it would pass 4096 bytes. The counter persists in the field between
 * calls, so consecutive calls continue one keystream. aesEngine, counterBlock, keyStream and
 * outputBuffer must be set before transform runs.
 */
package crypto;

import aes.AesEngine;

import buffer.StreamBuffer;

import net.lingala.zip4j.exception.ZipException;

import java.io.ByteArrayOutputStream;

public final class AesCtrCipher implements CipherTransform {

    public AesEngine aesEngine = null;

    /**
     * Scratch array rebuilt from counter for every block; it must hold at least 16 bytes.
     */
    public byte[] counterBlock = null;
    /**
     * Receives each encrypted counter block; if it holds fewer than 16 bytes, transform throws.
     */
    public byte[] keyStream = null;
    /**
     * Index of the next keystream block. It advances once per slice, including a short final
     * slice.
     */
    public int counter = 0;
    public StreamBuffer outputBuffer;

    @Override
    public final int transform(int offset, byte[] data, int length) throws ZipException {
        int start = offset;
        int count = length;
        int position = start;
        // Works through data from offset to offset + length in steps of 16 and returns length.
        // With length 0 it returns 0 at once, and the counter does not move.
        while (true) {
            int end = start + count;
            if (position >= end) {
                return count;
            }
            int blockLength = 16;
            int nextPosition = position + 16;
            if (nextPosition <= end) {
                blockLength = 16;
            } else {
                // Only the last slice can be short: offset 0 and length 40 give slices of 16, 16
                // and 8 bytes.
                blockLength = end - position;
            }
            StreamBuffer buffer = outputBuffer;
            ByteArrayOutputStream byteArrayOutputStream = (ByteArrayOutputStream) buffer.output;
            try {
                // Flushes before writing so that the buffer never passes 4096 bytes: with 4090
                // bytes held and a 16-byte slice, 4106 exceeds the limit and flush(0) runs first.
                if (byteArrayOutputStream.size() + blockLength > 4096) {
                    buffer.flush(0);
                }
                // The slice is copied before the XOR below, so the buffer holds the bytes as they
                // came in, not the result. The cast above requires the stream to be a
                // ByteArrayOutputStream.
                byteArrayOutputStream.write(data, position, blockLength);
            } catch (IllegalStateException e) {
                throw new RuntimeException(e);
            }
            // counter block: little-endian counter followed by zero bytes
            int blockCounter = counter;
            byte[] block = counterBlock;
            block[0] = (byte) blockCounter;
            block[1] = (byte) (blockCounter >> 8);
            block[2] = (byte) (blockCounter >> 16);
            block[3] = (byte) (blockCounter >> 24);
            int index = 4;
            while (index <= 15) {
                block[index] = 0;
                index++;
            }
            AesEngine engine = aesEngine;
            int[][] workingKey = engine.workingKey;
            // These checks run after the slice has been buffered, so a failure here leaves that
            // slice in outputBuffer while data stays unchanged.
            if (workingKey == null) {
                throw new ZipException("AES engine not initialised");
            } else if (16 > block.length) {
                throw new ZipException("input buffer too short");
            } else {
                byte[] input = block;
                byte[] output = keyStream;
                if (16 <= output.length) {
                    // Loads the counter block as four little-endian words. The top byte needs no
                    // mask, because shifting it left by 24 drops its sign-extended bits.
                    engine.c0 = (input[0] & 255) | ((input[1] & 255) << 8) | ((input[2] & 255) << 16) | (input[3] << 24);
                    engine.c1 = (input[4] & 255) | ((input[5] & 255) << 8) | ((input[6] & 255) << 16) | (input[7] << 24);
                    engine.c2 = (input[8] & 255) | ((input[9] & 255) << 8) | ((input[10] & 255) << 16) | (input[11] << 24);
                    engine.c3 = (input[12] & 255) | ((input[13] & 255) << 8) | ((input[14] & 255) << 16) | (input[15] << 24);
                    int lastRound = engine.rounds - 1;
                    engine.c0 ^= workingKey[0][0];
                    engine.c1 ^= workingKey[0][1];
                    engine.c2 ^= workingKey[0][2];
                    engine.c3 ^= workingKey[0][3];
                    int round = 1;
                    int[] table;
                    // two rounds per pass
                    while (true) {
                        table = AesEngine.TABLE;
                        // With rounds = 10 the loop runs for round 1, 3, 5 and 7, using key rows 1
                        // to 8. It stops at round 9, which is done after the loop together with
                        // the final round on row 10.
                        if (round >= lastRound) {
                            break;
                        }
                        // Each new word takes one byte from each of the four state words, rotating
                        // which word supplies which byte. It looks each byte up in TABLE, passes
                        // three of the lookups through AesEngine.shift with 24, 16 and 8, and XORs
                        // in the key word.
                        int mixed0 = table[engine.c0 & 255] ^ AesEngine.shift(table[(engine.c1 >> 8) & 255], 24) ^ AesEngine.shift(table[(engine.c2 >> 16) & 255], 16) ^ AesEngine.shift(table[(engine.c3 >> 24) & 255], 8);
                        int[][] keys1 = engine.workingKey;
                        int key0 = keys1[round][0];
                        int r0 = mixed0 ^ key0;
                        int r1 = table[engine.c1 & 255] ^ AesEngine.shift(table[(engine.c2 >> 8) & 255], 24) ^ AesEngine.shift(table[(engine.c3 >> 16) & 255], 16) ^ AesEngine.shift(table[(engine.c0 >> 24) & 255], 8) ^ keys1[round][1];
                        int r2 = table[engine.c2 & 255] ^ AesEngine.shift(table[(engine.c3 >> 8) & 255], 24) ^ AesEngine.shift(table[(engine.c0 >> 16) & 255], 16) ^ AesEngine.shift(table[(engine.c1 >> 24) & 255], 8) ^ keys1[round][2];
                        int mixed3 = table[engine.c3 & 255] ^ AesEngine.shift(table[(engine.c0 >> 8) & 255], 24) ^ AesEngine.shift(table[(engine.c1 >> 16) & 255], 16) ^ AesEngine.shift(table[(engine.c2 >> 24) & 255], 8);
                        int[][] keys2 = engine.workingKey;
                        int nextRound = round + 1;
                        int r3 = mixed3 ^ keys2[round][3];
                        // The second round of the pass reads r0 to r3 rather than the engine
                        // words, so the first round's results are not overwritten while they are
                        // still needed.
                        int mixed4 = table[r0 & 255] ^ AesEngine.shift(table[(r1 >> 8) & 255], 24) ^ AesEngine.shift(table[(r2 >> 16) & 255], 16) ^ AesEngine.shift(table[(r3 >> 24) & 255], 8);
                        int[][] keys3 = engine.workingKey;
                        engine.c0 = keys3[nextRound][0] ^ mixed4;
                        engine.c1 = table[r1 & 255] ^ AesEngine.shift(table[(r2 >> 8) & 255], 24) ^ AesEngine.shift(table[(r3 >> 16) & 255], 16) ^ AesEngine.shift(table[(r0 >> 24) & 255], 8) ^ keys3[nextRound][1];
                        engine.c2 = table[r2 & 255] ^ AesEngine.shift(table[(r3 >> 8) & 255], 24) ^ AesEngine.shift(table[(r0 >> 16) & 255], 16) ^ AesEngine.shift(table[(r1 >> 24) & 255], 8) ^ keys3[nextRound][2];
                        engine.c3 = AesEngine.shift(table[(r0 >> 8) & 255], 24) ^ table[r3 & 255] ^ AesEngine.shift(table[(r1 >> 16) & 255], 16) ^ AesEngine.shift(table[(r2 >> 24) & 255], 8) ^ keys3[nextRound][3];
                        round += 2;
                    }
                    // Adding 256 and taking the remainder maps the signed top byte from -128..127
                    // into 0..255, the same as & 255: -1 becomes 255.
                    int lastMixed0 = table[engine.c0 & 255] ^ AesEngine.shift(table[(engine.c1 >> 8) & 255], 24) ^ AesEngine.shift(table[(engine.c2 >> 16) & 255], 16) ^ AesEngine.shift(table[((engine.c3 >> 24) + 256) % 256], 8);
                    int[][] lastKeys = engine.workingKey;
                    int lastKey0 = lastKeys[round][0];
                    int s0 = lastMixed0 ^ lastKey0;
                    int s1 = table[engine.c1 & 255] ^ AesEngine.shift(table[(engine.c2 >> 8) & 255], 24) ^ AesEngine.shift(table[(engine.c3 >> 16) & 255], 16) ^ AesEngine.shift(table[((engine.c0 >> 24) + 256) % 256], 8) ^ lastKeys[round][1];
                    int s2 = table[engine.c2 & 255] ^ AesEngine.shift(table[(engine.c3 >> 8) & 255], 24) ^ AesEngine.shift(table[(engine.c0 >> 16) & 255], 16) ^ AesEngine.shift(table[((engine.c1 >> 24) + 256) % 256], 8) ^ lastKeys[round][2];
                    int s3 = table[engine.c3 & 255] ^ AesEngine.shift(table[(engine.c0 >> 8) & 255], 24) ^ AesEngine.shift(table[(engine.c1 >> 16) & 255], 16) ^ AesEngine.shift(table[((engine.c2 >> 24) + 256) % 256], 8) ^ lastKeys[round][3];
                    byte[] sbox = AesEngine.SBOX;
                    // The final round uses SBOX in place of TABLE, with key row round + 1. The
                    // masks 65280 and 16711680 keep only the byte that each lookup contributes,
                    // since a negative byte would otherwise spread its sign bits over the higher
                    // bytes.
                    engine.c0 = (sbox[s0 & 255] & 255) ^ ((sbox[(s1 >> 8) & 255] << 8) & 65280) ^ ((sbox[(s2 >> 16) & 255] << 16) & 16711680) ^ (sbox[(s3 >> 24) & 255] << 24);
                    int[][] finalKeys = engine.workingKey;
                    int out0 = engine.c0 ^ finalKeys[round + 1][0];
                    engine.c0 = out0;
                    engine.c1 = (sbox[s1 & 255] & 255) ^ ((sbox[(s2 >> 8) & 255] << 8) & 65280) ^ ((sbox[(s3 >> 16) & 255] << 16) & 16711680) ^ (sbox[(s0 >> 24) & 255] << 24) ^ finalKeys[round + 1][1];
                    engine.c2 = (sbox[s2 & 255] & 255) ^ ((sbox[(s3 >> 8) & 255] << 8) & 65280) ^ ((sbox[(s0 >> 16) & 255] << 16) & 16711680) ^ (sbox[(s1 >> 24) & 255] << 24) ^ finalKeys[round + 1][2];
                    int low3 = sbox[s3 & 255] & 255;
                    engine.c3 = low3;
                    engine.c3 = ((sbox[(s0 >> 8) & 255] << 8) & 65280) ^ low3 ^ ((sbox[(s1 >> 16) & 255] << 16) & 16711680) ^ (sbox[(s2 >> 24) & 255] << 24) ^ finalKeys[round + 1][3];
                    output[0] = (byte) out0;
                    output[1] = (byte) (out0 >> 8);
                    output[2] = (byte) (out0 >> 16);
                    output[3] = (byte) (out0 >> 24);
                    int out1 = engine.c1;
                    output[4] = (byte) out1;
                    output[5] = (byte) (out1 >> 8);
                    output[6] = (byte) (out1 >> 16);
                    output[7] = (byte) (out1 >> 24);
                    int out2 = engine.c2;
                    output[8] = (byte) out2;
                    output[9] = (byte) (out2 >> 8);
                    output[10] = (byte) (out2 >> 16);
                    output[11] = (byte) (out2 >> 24);
                    int out3 = engine.c3;
                    output[12] = (byte) out3;
                    output[13] = (byte) (out3 >> 8);
                    output[14] = (byte) (out3 >> 16);
                    output[15] = (byte) (out3 >> 24);
                    // For a short slice only the first blockLength keystream bytes are used. The
                    // rest are dropped, because the counter still advances and the next call
                    // starts on a fresh block.
                    for (int k = 0; k < blockLength; k++) {
                        byte keyByte = output[k];
                        int target = position + k;
                        data[target] = (byte) (keyByte ^ data[target]);
                    }
                    counter++;
                    position = nextPosition;
                } else {
                    throw new ZipException("output buffer too short");
                }
            }
        }
    }
}
