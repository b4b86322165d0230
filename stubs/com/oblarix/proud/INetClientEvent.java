/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

/** NetClient's events; NetClient.frameMove calls them on its caller's thread. */
public interface INetClientEvent {
    /** The connection ended or a connection attempt failed; errorInfo says why. */
    void onLeaveServer(ErrorInfo errorInfo);

    /** The join ended: errorType Ok, or why it failed (onLeaveServer follows a failure). */
    void onJoinServerComplete(ErrorInfo errorInfo, ByteArray replyFromServer);

    void onChangeServerUdpState(ErrorType newState);

    void onSynchronizeServerTime();

    /** A stub threw while running a call from remote. */
    void onException(int remote, Exception e);

    /** A message from the server could not be read. */
    void onError(ErrorInfo errorInfo);

    /** Something went wrong without ending the connection, e.g. a P2P hole punch gave up. */
    void onWarning(ErrorInfo errorInfo);

    void onInformation(ErrorInfo errorInfo);

    void onP2PMemberJoin(int memberHostID, int groupID, int memberCount, ByteArray customField);

    void onP2PMemberLeave(int memberHostID, int groupID, int memberCount);

    void onChangeP2PRelayState(int relayedPeerNum, ErrorType newState);

    void onReceivedUserMessage(int sessionId, RmiContext rmiContext, byte[] message);

    /** No attached stub took the call with this RMI ID. */
    void onNoRmiProcessed(int rmiId);
}
