/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

/** The client's one UDP socket, for the server and all peers. A datagram is the filter tag, then the message. */
final class UdpSocket {
    final DatagramSocket socket;
    InetSocketAddress localAddr;
    /** This socket's address as the server saw it (set by the server hole punch). */
    InetSocketAddress addrOfHereAtServer;

    /** Binds a free port on the address the TCP connection left from. */
    UdpSocket(InetAddress bindAddress) throws SocketException {
        socket = new DatagramSocket(new InetSocketAddress(bindAddress, 0));
        localAddr = (InetSocketAddress) socket.getLocalSocketAddress();
    }

    /** Sends msg to dest at once (destHostID is in the filter tag); a datagram may be lost, so errors are dropped. */
    void addToSendQueueWithSplitterAndSignal_Copy(int destHostID, int filterTag, InetSocketAddress dest,
            Message msg, double absoluteTime, UdpSendOpt opt) {
        if (dest == null) {
            return;
        }
        Message datagram = new Message();
        datagram.write(filterTag);
        datagram.writeRaw(msg.toByteArray());
        byte[] bytes = datagram.toByteArray();
        try {
            socket.send(new DatagramPacket(bytes, bytes.length, dest));
        } catch (IOException e) {
            // UDP gives no delivery promise; the hole punch sends again
        }
    }
}
