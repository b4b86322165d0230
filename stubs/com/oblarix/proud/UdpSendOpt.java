/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

/** Options of one UDP send (priority, at once). This stand-in sends every datagram at once, so it ignores them. */
final class UdpSendOpt {
    UdpSendOpt(int priority, boolean immediate) {
    }
}
