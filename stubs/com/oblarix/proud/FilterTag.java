/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

/**
 * The tag in front of every UDP datagram: the sender's host ID in the high 16 bits, the receiver's in the
 * low 16 bits. A receiver drops a datagram whose low half is not its own host ID.
 */
public final class FilterTag {
    private FilterTag() {
    }

    public static int createFilterTag(int srcHostID, int destHostID) {
        return srcHostID << 16 | (destHostID & 0xFFFF);
    }
}
