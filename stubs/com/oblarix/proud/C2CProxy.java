/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

/** The library's own calls to a peer (relayed through the server); C2CStub runs them there. */
final class C2CProxy extends RmiProxy {
    static final int Rmi_HolsterP2PHolepunchTrial = 64101;

    /** Tells the peer to stop its hole-punch trial with this host: this side already got through. */
    boolean HolsterP2PHolepunchTrial(int remote, RmiContext rmiContext) {
        Message msg = new Message();
        msg.write(Rmi_HolsterP2PHolepunchTrial);
        return rmiSend(remote, rmiContext, msg);
    }
}
