/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

/** How one RMI call is sent; a received call's context says how it arrived. */
public class RmiContext implements Cloneable {
    /** The shared context for reliable sends (callers change its modes in place). */
    public static final RmiContext ReliableSend = new RmiContext();
    /** The library's own context for its hole-punching messages. */
    static final RmiContext ReliableSendForPN = new RmiContext();

    public CompressMode compressMode = CompressMode.None;
    public EncryptMode encryptMode = EncryptMode.None;
    /**
     * How many peers a call may reach directly over UDP; 0 forces the relay through the server. This
     * stand-in relays every peer-to-peer call through the server.
     */
    int maxDirectP2PMulticastCount = Integer.MAX_VALUE;

    @Override
    public RmiContext clone() {
        try {
            return (RmiContext) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
