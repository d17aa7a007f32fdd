// Stand-in for the Facebook SDK's AccessTokenTracker: tracks from construction until
// stopTracking(), and hears each change of the current AccessToken. Trackers are held strongly,
// as the real SDK does, because the app keeps no reference to the ones it creates;
// FacebookSdk.reset() stops them all (call it before each test).
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> TRACKERS = new ArrayList<>();

    public AccessTokenTracker() {
        TRACKERS.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                        AccessToken currentAccessToken);

    public void stopTracking() {
        TRACKERS.remove(this);
    }

    static void currentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        for (AccessTokenTracker tracker : new ArrayList<>(TRACKERS)) {
            if (TRACKERS.contains(tracker)) {
                tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
            }
        }
    }

    static void stopTrackingAll() {
        TRACKERS.clear();
    }
}
