/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

/**
 * What happened. The ordinal reaches the native game (onJoinServerComplete, onLeaveServer, ...), so the
 * order of these constants is fixed: Ok is 0.
 */
public enum ErrorType {
    Ok,
    TimeOut,
    TCPConnectFailure,
    DisconnectFromLocal,
    DisconnectFromRemote,
    /** The server refused the protocol version sent at the join. */
    ProtocolVersionMismatch,
    /** A message from the server could not be read or decrypted. */
    InvalidPacketFormat
}
