/*
 * Holds a static string lookup that, as shown, yields NONE for every argument.
 */
package com.ralverex;

public abstract class PlatformStrings {

    public static String lookupOrNone(AnalyticsTracker platform, String stringId) {
        return "NONE";
    }
}
