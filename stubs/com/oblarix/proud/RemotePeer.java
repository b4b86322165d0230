/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

import java.net.InetSocketAddress;

/** Another member of a P2P group the server announced. */
final class RemotePeer {
    final NetClient owner;
    private final int hostID;
    /** Set once the peer left; messages about it are dropped. */
    boolean garbaged;
    /** The running hole-punch trial; null once it succeeded, failed or the peer stopped it. */
    volatile P2PConnectionTrialContext p2pConnectionTrialContext;
    /** The pair's magic number from the server; hole-punch messages must carry it. */
    final Guid magicNumber = new Guid();
    InetSocketAddress udpAddrInternal;
    InetSocketAddress udpAddrFromServer;
    final UdpSocket udpSocket;

    RemotePeer(NetClient owner, int hostID, UdpSocket udpSocket) {
        this.owner = owner;
        this.hostID = hostID;
        this.udpSocket = udpSocket;
    }

    UdpSocket getToPeerUdpSocket() {
        return udpSocket;
    }

    int getPeerHostID() {
        return hostID;
    }
}
