/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

/** How an RMI payload is compressed: None sends it as it is (the only mode the callers use). */
public enum CompressMode {
    None
}
