/*
 * Packs and unpacks unsigned 16- and 32-bit values with the least significant byte first.
 */
package com.dradario.beat.maker.star.dancing.rhythm.game.module.data.resample;

// Little-endian conversions between numbers and bytes
final class ByteConverter {
    /**
     * Needs at least 2 bytes. Masking with 0xFF stops negative bytes from sign-extending, so
     * {0x34, 0x12} gives 0x1234 = 4660.
     */
    static int readUnsignedShort(byte[] bytes) {
        int b1 = (bytes[0] & 0xFF);
        int b2 = (bytes[1] & 0xFF) << 8;

        return b1 | b2;
    }

    /**
     * Reads only the first 4 bytes. The result is a long, so {0xFF, 0xFF, 0xFF, 0xFF} gives
     * 4294967295 instead of -1.
     */
    static long readUnsignedInt(byte[] bytes) {
        byte[] temp = new byte[4];

        int iter = 0;
        for (int i = 0; i < 4; i++, iter++) {
            temp[iter] = bytes[i];
        }

        long value = 0;
        int index = 0;
        for (int i = 0; i < 32; i += 8, index++) {
            value |= ((long) (temp[index] & 0xFF)) << i;
        }

        return value;
    }

    /**
     * 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
     */
    static byte[] intToBytes(int value) {
        return new byte[]{
                (byte) (value & 0xFF),
                (byte) (value >> 8 & 0xFF),
                (byte) (value >> 16 & 0xFF),
                (byte) (value >> 24 & 0xFF)
        };
    }

    /**
     * The masks make the sign of the widened short irrelevant, so -1 gives {0xFF, 0xFF}.
     */
    static byte[] shortToBytes(short value) {
        return new byte[]{
                (byte) (value & 0xFF),
                (byte) (value >>> 8 & 0xFF)
        };
    }
}
