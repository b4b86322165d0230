/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

/**
 * The first field of every message on the wire (TCP frame or UDP datagram), written as one byte. The
 * server stand-in (standin.GameServer) speaks the same messages.
 */
public enum MessageType {
    /** Client to server, TCP: protocol version Guid, the client's public key. */
    JoinRequest,
    /** Server to client, TCP: 0 (refused), or 1, host ID, server instance Guid, public key, UDP port. */
    JoinReply,
    /** Either way, TCP: nothing; the server answers each one, so a silent server is noticed. */
    KeepAlive,
    /** Either way, TCP: encrypted flag (int), the call's bytes (RMI ID and arguments; sealed if encrypted). */
    Rmi,
    /** Client to server: peer host ID, then as Rmi; the server passes it on with the sender's host ID. */
    Relay,
    /** Server to client, TCP: group ID, member host ID, member count, the pair's magic number. */
    P2PMemberJoin,
    /** Server to client, TCP: group ID, member host ID, member count. */
    P2PMemberLeave,
    /** Server to client, TCP: peer host ID, its UDP address seen by the server, its internal one. */
    StartPeerHolepunch,
    /** Client to server, UDP: magic number, peer host ID. */
    PeerUdp_ServerHolepunch,
    /** Server to client, UDP: magic number, the address the server saw, peer host ID. */
    PeerUdp_ServerHolepunchAck,
    /** Client to server, TCP: the UDP socket's local address, its address seen by the server, peer host ID. */
    PeerUdp_NotifyHolepunchSuccess,
    /** Peer to peer, UDP: sender host ID, magic number, server instance Guid, the address sent to. */
    PeerUdp_PeerHolepunch,
    /** Peer to peer, UDP: magic number, sender host ID, then three addresses. */
    PeerUdp_PeerHolepunchAck
}
