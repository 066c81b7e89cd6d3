// Stand-in for the Facebook login SDK: the signed-in user's profile (stubs/, see README).
package com.facebook;

public class Profile {

    private static Profile current;

    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /** Also tells the live ProfileTrackers. */
    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        ProfileTracker.notifyChanged(old, profile);
    }

    public String getName() {
        return name;
    }
}
