/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

/** NetClient.settings. */
final class NetSettings {
    /** Lines kept for an emergency log; 0 keeps none. */
    int emergencyLogLineCount = 0;
}
