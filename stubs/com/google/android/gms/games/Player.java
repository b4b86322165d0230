// Stand-in for Play Games' Player (Play Games is not served here): called members only.
package com.google.android.gms.games;

public interface Player {

	String getPlayerId();

	String getDisplayName();
}
