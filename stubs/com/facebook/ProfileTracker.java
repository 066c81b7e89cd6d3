// Stand-in for the Facebook login SDK: told when the current profile changes (stubs/, see README).
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks from construction until stopTracking.
 */
public abstract class ProfileTracker {

    private static final List<ProfileTracker> live = new ArrayList<>();

    public ProfileTracker() {
        live.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        live.remove(this);
    }

    static void notifyChanged(Profile oldProfile, Profile currentProfile) {
        for (ProfileTracker tracker : new ArrayList<>(live)) {
            if (live.contains(tracker)) {
                tracker.onCurrentProfileChanged(oldProfile, currentProfile);
            }
        }
    }
}
