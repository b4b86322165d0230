/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The TCP connection to the server: each message goes as its length (int), then its bytes. */
final class TcpLayer {
    private final DataOutputStream out;

    TcpLayer(OutputStream out) {
        this.out = new DataOutputStream(out);
    }

    void addToSendQueueWithSplitterAndSignal_Copy(SendFragRefs fragments, TcpSendOpt opt) {
        send(fragments.toByteArray());
    }

    /** False when the connection is gone; the reader then reports the leave. */
    synchronized boolean send(byte[] message) {
        try {
            out.writeInt(message.length);
            out.write(message);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
