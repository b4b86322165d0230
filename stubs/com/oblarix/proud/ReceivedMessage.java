/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

import java.net.InetSocketAddress;

/** A received UDP message, read past its MessageType, with the address it came from. */
final class ReceivedMessage {
    private final Message message;
    final InetSocketAddress remoteAddr_onlyUdp;

    ReceivedMessage(Message message, InetSocketAddress from) {
        this.message = message;
        this.remoteAddr_onlyUdp = from;
    }

    Message getReadOnlyMessage() {
        return message;
    }
}
