// Stand-in for the pool framework's utils: the host sets isLandscape.
package com.sybevio.app.sdk.framework;

public class PoolUtils {
    public static boolean isLandscape;
}
