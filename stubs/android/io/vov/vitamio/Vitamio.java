package io.vov.vitamio;

import android.content.Context;

/**
 * Stand-in for Vitamio, a native video engine that cannot load on the JVM: it only records that
 * the app initialized it.
 */
public class Vitamio {
    private static boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static boolean initialize(Context context, int rawId) {
        initialized = true;
        return true;
    }
}
