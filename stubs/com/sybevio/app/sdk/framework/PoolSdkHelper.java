// Stand-in for the pool framework's helper: only the init flag.
package com.sybevio.app.sdk.framework;

public class PoolSdkHelper {
    public static boolean hasInit;
}
