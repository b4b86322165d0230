/*
 * Stand-in for the network client library com.oblarix.proud (absent here): part of a small working
 * client written from its callers (see NetClient).
 */
package com.oblarix.proud;

/** Hole-punching timing (seconds, as NetClient.getElapsedTime) and shotgun port guessing. */
final class NetConfig {
    /** Seconds between two server hole-punch messages of one trial. */
    static final double ServerHolepunchInterval = 0.3;
    /** Peer hole-punch rounds before the shotgun starts. */
    static final int P2PShotgunStartTurn = 10;
    static final int P2PHolepunchMaxTurnCount = 30;
    /** Rounds spent on one window of shotgun ports. */
    static final int ShotgunTrialCount = 3;
    /** Ports in one shotgun window. */
    static final int ShotgunRange = 5;

    private NetConfig() {
    }
}
