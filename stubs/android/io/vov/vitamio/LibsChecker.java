package io.vov.vitamio;

import android.app.Activity;

/**
 * Stand-in for Vitamio's native library check: the stand-in engine needs no native libraries, so
 * they are always there.
 */
public class LibsChecker {
    public static boolean checkVitamioLibs(Activity activity) {
        return true;
    }
}
