// Stand-in for Play Games' Players API (Play Games is not served here): called members only.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Players {

	Player getCurrentPlayer(GoogleApiClient client);
}
