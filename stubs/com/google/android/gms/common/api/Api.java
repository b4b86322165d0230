// Stand-in for Google Play services' Api (play-services is not served here): the type of Games.API,
// which the client builder takes; no member is called.
package com.google.android.gms.common.api;

public final class Api {
}
