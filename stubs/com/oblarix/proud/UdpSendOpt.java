/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

/** Options of one UDP send. This stand-in sends every datagram at once, so they are only kept. */
final class UdpSendOpt {
    final int priority;
    final boolean immediate;

    UdpSendOpt(int priority, boolean immediate) {
        this.priority = priority;
        this.immediate = immediate;
    }
}
