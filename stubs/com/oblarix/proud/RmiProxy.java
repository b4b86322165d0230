/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

/** Base of the RMI proxies: a proxy marshals a call into a Message and sends it through its NetClient. */
public abstract class RmiProxy {
    NetClient core;

    /** msg holds the RMI ID, then the arguments. False when not attached or not connected. */
    protected boolean rmiSend(int remote, RmiContext rmiContext, Message msg) {
        return core != null && core.sendRmi(remote, rmiContext, msg);
    }
}
