/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

/** Options of one TCP send: none beyond the defaults (in order, reliable). */
final class TcpSendOpt {
    TcpSendOpt() {
    }
}
