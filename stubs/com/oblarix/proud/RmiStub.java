/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

/** Base of the RMI stubs: NetClient.frameMove hands each received call to the attached stubs in turn. */
public abstract class RmiStub {
    /**
     * Runs the call when rmiId is one of this stub's, reading the arguments from args; true when the call
     * was handled. False leaves it to the next stub (and in the end to onNoRmiProcessed).
     */
    protected abstract boolean processReceivedMessage(int remote, RmiContext rmiContext, int rmiId, Message args);
}
