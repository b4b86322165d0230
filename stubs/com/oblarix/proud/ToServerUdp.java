/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

import java.net.InetSocketAddress;

/** The server's UDP end, known from the join reply. */
final class ToServerUdp {
    final InetSocketAddress serverAddr;

    ToServerUdp(InetSocketAddress serverAddr) {
        this.serverAddr = serverAddr;
    }
}
