/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

/** Where NetClient.connect goes, and the protocol version the server must accept. */
public class NetConnectionParam {
    public String serverIP;
    public int serverPort;
    public Guid protocolVersion = new Guid();

    public NetConnectionParam() {
    }
}
