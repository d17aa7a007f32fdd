// Stand-in for GCM's InstanceID: hands out one push token, made from a random UUID the first
// time this class is used (once per class loader, i.e. per JVM or Robolectric sandbox), and the
// same on every later call.
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final InstanceID INSTANCE = new InstanceID();
    private static final String TOKEN = UUID.randomUUID().toString();

    private InstanceID() {
    }

    public static InstanceID getInstance(Context context) {
        return INSTANCE;
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        return TOKEN;
    }
}
