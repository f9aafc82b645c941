/*
 * Reads four bytes of b, starting at start, as a 32-bit int: least significant byte first in
 * bytesToInt, most significant first in bytesToInt2.
 */
package com.dalvetro.jimmyency.utils;

/**
 *  byte[] 转 int
 */

public class Byte2Int {
    /**
     * Each & 0xff stops a byte like 0x80 from sign-extending to 0xFFFFFF80. Both methods need
     * start + 3 < b.length.
     */
    public static int bytesToInt(byte[] b, int start) {    //低位在前，高位在后
        return     (b[start] & 0xff)
                | (b[start + 1] & 0xff) << 8
                | (b[start + 2] & 0xff) << 16
                | (b[start + 3] & 0xff) << 24;
    }
    public static int bytesToInt2(byte[] b, int start) {    //高位在前，低位在后
        return     (b[start] & 0xff) << 24
                | (b[start + 1] & 0xff) << 16
                | (b[start + 2] & 0xff) << 8
                | (b[start + 3] & 0xff);

    }
}
