/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

import java.util.Arrays;

/** An RMI byte argument. data holds exactly the payload, so data.length is its length. */
public class ByteArray {
    public byte[] data;

    /** Takes the first length bytes of data. */
    public ByteArray(byte[] data, int length) {
        this.data = Arrays.copyOf(data, length);
    }
}
