// Stand-in for Google Play services' Scope (play-services is not served here): the type of
// Games.SCOPE_GAMES, which the client builder takes; no member is called.
package com.google.android.gms.common.api;

public final class Scope {
}
