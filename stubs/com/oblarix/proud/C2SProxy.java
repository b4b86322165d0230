/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

import java.net.InetSocketAddress;

/** The library's own calls to the server. The server stand-in knows the same RMI ID. */
final class C2SProxy extends RmiProxy {
    static final int Rmi_NotifyP2PHolepunchSuccess = 64001;

    /** Reports that this host reached peer B directly over UDP, with the addresses each side sent from and saw. */
    boolean NotifyP2PHolepunchSuccess(int remote, RmiContext rmiContext, int A, int B, InetSocketAddress ABSendAddr,
            InetSocketAddress ABRecvAddr, InetSocketAddress BASendAddr, InetSocketAddress BARecvAddr) {
        Message msg = new Message();
        msg.write(Rmi_NotifyP2PHolepunchSuccess);
        msg.write(A);
        msg.write(B);
        msg.write(ABSendAddr);
        msg.write(ABRecvAddr);
        msg.write(BASendAddr);
        msg.write(BARecvAddr);
        return rmiSend(remote, rmiContext, msg);
    }
}
