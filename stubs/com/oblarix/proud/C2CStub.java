/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

/** Runs the library's own peer calls (C2CProxy) on the receiving NetClient. */
final class C2CStub extends RmiStub {
    private final NetClient owner;

    C2CStub(NetClient owner) {
        this.owner = owner;
    }

    @Override
    protected boolean processReceivedMessage(int remote, RmiContext rmiContext, int rmiId, Message args) {
        if (rmiId != C2CProxy.Rmi_HolsterP2PHolepunchTrial) {
            return false;
        }
        RemotePeer peer = owner.getPeerByHostID(remote);
        if (peer != null) {
            peer.p2pConnectionTrialContext = null;
        }
        return true;
    }
}
