/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

/** The topic of a NetClient.log line. */
enum TraceID {
    Holepunch
}
