/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

/** How an RMI payload goes on the wire: None plain, Secure encrypted with the connection's session key. */
public enum EncryptMode {
    None,
    Secure
}
