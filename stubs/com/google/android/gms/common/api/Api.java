// Stand-in for Play services' Api: an API a GoogleApiClient can add (such as AppIndex.API).
package com.google.android.gms.common.api;

public final class Api {
}
