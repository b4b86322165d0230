/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

/** Filled in by NetClient.frameMove when one is given. */
public class FrameMoveResult {
    /** Events and messages handled by the call. */
    public int processedEventCount;
}
