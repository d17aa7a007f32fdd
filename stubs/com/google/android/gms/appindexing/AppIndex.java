// Stand-in for Play services' AppIndex: only the API a GoogleApiClient adds.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api API = new Api();

    private AppIndex() {
    }
}
